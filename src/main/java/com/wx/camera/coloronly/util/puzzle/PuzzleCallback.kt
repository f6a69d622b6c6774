package com.wx.camera.coloronly.util.puzzle

import android.graphics.Bitmap

/**
 * Receives the stitched image or the failure; both do nothing unless overridden.
 */
open class PuzzleCallback {
    open fun onSuccess(bitmap: Bitmap?) {
    }

    open fun onFail(e: Exception?) {
    }
}
