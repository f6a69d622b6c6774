// Stand-in for CameraX (androidx.camera.core), which no registry here serves: the camera is a
// device, so this file holds only the members the app calls. A bound ImageCapture "shoots" a plain
// two-colour scene (left half, right half) whose pair depends on the lens, mirrored when the
// capture's metadata asks for it, and writes it as a JPEG of the target resolution.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

/** A use case is bound to one lens at a time; ProcessCameraProvider sets and clears it. */
abstract class UseCase {
    var boundCamera: CameraSelector? = null
}

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    /** The stand-in streams no frames, so there is nothing to hand the provider. */
    fun setSurfaceProvider(provider: SurfaceProvider?) {
    }

    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun setTargetResolution(size: Size) = this
        fun build() = Preview()
    }
}

class ImageCaptureException(message: String?, cause: Throwable? = null) : Exception(message, cause)

interface ImageInfo {
    fun getTagBundle(): Any?
}

interface ImageProxy : AutoCloseable {
    val imageInfo: ImageInfo
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    /** The stand-in streams no frames, so the analyzer is never called. */
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
    }

    class Builder {
        fun setTargetResolution(size: Size) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = ImageAnalysis()
    }
}

class ImageCapture private constructor(private val targetResolution: Size?, var targetRotation: Int) : UseCase() {

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()
            fun setMetadata(metadata: Metadata) = apply { this.metadata = metadata }
            fun build() = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Writes the scene of the bound lens to the output file, then reports on the executor. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val lens = boundCamera
        executor.execute {
            if (lens == null) {
                callback.onError(ImageCaptureException("Not bound to a valid Camera"))
                return@execute
            }
            val size = targetResolution ?: Size(640, 480)
            val pair = if (lens.lensFacing == CameraSelector.LENS_FACING_FRONT) FRONT_SCENE else BACK_SCENE
            val (left, right) = if (options.metadata.isReversedHorizontal) pair.reversed() else pair
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(left)
            canvas.clipRect(size.width / 2, 0, size.width, size.height)
            canvas.drawColor(right)
            try {
                FileOutputStream(options.file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            } catch (e: IOException) {
                callback.onError(ImageCaptureException(e.message, e))
                return@execute
            }
            callback.onImageSaved(OutputFileResults(null))
        }
    }

    class Builder {
        private var targetResolution: Size? = null
        private var targetRotation = 0
        fun setCaptureMode(mode: Int) = this
        fun setFlashMode(mode: Int) = this
        fun setTargetRotation(rotation: Int) = apply { targetRotation = rotation }
        fun setTargetResolution(size: Size) = apply { targetResolution = size }
        fun build() = ImageCapture(targetResolution, targetRotation)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_OFF = 2

        /** The scene each lens sees: left half, right half. */
        val FRONT_SCENE = listOf(Color.rgb(208, 32, 32), Color.rgb(32, 160, 32))
        val BACK_SCENE = listOf(Color.rgb(32, 64, 208), Color.rgb(224, 192, 32))
    }
}
