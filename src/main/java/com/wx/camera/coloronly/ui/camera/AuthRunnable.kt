/*
 * Runnable singleton whose run calls AuthService.getAuth each time.
 */
package com.wx.camera.coloronly.ui.camera

import com.wx.camera.coloronly.util.AuthService

object AuthRunnable: Runnable {
    override fun run() {
        AuthService.getAuth()
    }
}
