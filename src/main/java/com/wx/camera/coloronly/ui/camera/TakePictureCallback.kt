/*
 * Handles the save result for a single shot: it stores the saved Uri on the activity, falling back
 * to newFile's Uri when CameraX returns none, then hands off to OnImageSavedRunnable on the UI
 * thread.
 */
package com.wx.camera.coloronly.ui.camera

import android.net.Uri

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException

import java.io.File

class TakePictureCallback(val activity: HomeCameraActivity, private val newFile: File) :
    ImageCapture.OnImageSavedCallback {

    override fun onError(exception: ImageCaptureException) {
        exception.printStackTrace()
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        activity.savedUri = if (outputFileResults.savedUri == null) {
            // 没有返回 Uri 时，使用 newFile 的 Uri
            Uri.fromFile(newFile)
        } else {
            // 使用 CameraX 返回的 Uri
            outputFileResults.savedUri
        }
        // The runnable gets this callback, through which it can reach the activity.
        activity.runOnUiThread(OnImageSavedRunnable(this))
    }

}
