package com.wx.camera.coloronly.bean

/**
 * A gallery image in the picker; itemType is its grid view type.
 */
data class ChoosePicBean(val url: String, val itemType: Int) {
    var isChecked = false
}
