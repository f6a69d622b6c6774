package com.wx.camera.coloronly.bean

/**
 * Whether the app should update, and the latest version it would update to.
 */
data class WcUpdateBean(val isUpdate: Boolean, val version: Int)
