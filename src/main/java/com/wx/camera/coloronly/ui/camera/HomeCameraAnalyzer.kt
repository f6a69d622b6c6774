package com.wx.camera.coloronly.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy

/**
 * 对指定的图像调用分析器。
 */
object HomeCameraAnalyzer: ImageAnalysis.Analyzer {
    /**
     * Runs for each analysed frame, reads only its ImageInfo, then closes the frame so that the
     * next one is delivered.
     */
    override fun analyze(image: ImageProxy) {
        val imageInfo: ImageInfo = image.imageInfo
        imageInfo.getTagBundle()
        image.close()
    }
}
