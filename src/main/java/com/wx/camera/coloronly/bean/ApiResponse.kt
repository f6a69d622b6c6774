package com.wx.camera.coloronly.bean

/**
 * The body every endpoint answers: code 200 is success, otherwise message says why.
 */
data class ApiResponse<T>(val code: Int, val message: String, val data: T)
