/*
 * The body of the update check, carrying the app's version number.
 */
package com.wx.camera.coloronly.bean

data class WcUpdateRequest(val version: Int)
