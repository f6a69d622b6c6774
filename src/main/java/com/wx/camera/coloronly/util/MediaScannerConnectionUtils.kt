package com.wx.camera.coloronly.util

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object MediaScannerConnectionUtils {
    /** Asks the media scanner to index the file, so the gallery lists it. */
    fun refresh(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
