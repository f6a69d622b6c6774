package com.wx.camera.coloronly.util

import com.wx.camera.coloronly.bean.CommonResultData
import java.io.IOException

/**
 * Runs the call; any exception becomes an Error whose IOException carries its message.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> CommonResultData<T>): CommonResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        CommonResultData.Error(IOException(e.message, e))
    }
}
