package com.wx.camera.coloronly.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.wx.camera.coloronly.App

object ToastUtils {
    /** Shows on the main thread, whichever thread calls. */
    fun showShort(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show()
        }
    }
}
