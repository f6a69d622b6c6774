package com.wx.camera.coloronly.bean

/**
 * The outcome of a data-layer call: the data, or the exception that stopped it.
 */
sealed class CommonResultData<out T : Any> {
    data class Success<out T : Any>(val data: T) : CommonResultData<T>()

    data class Error(val exception: Exception) : CommonResultData<Nothing>()
}
