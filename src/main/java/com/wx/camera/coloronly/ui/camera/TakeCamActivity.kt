/*
 * Shows the back camera's preview through CameraX. Each accepted shutter tap saves a photo to a
 * timestamped JPEG in the cache directory and opens ResultCameraActivity with the file's path in
 * the savePath extra. Opening the screen also shows a WcTakeCameraUseDialog. imageCapture is
 * filled only once the camera provider is ready, and shutter taps before that do nothing.
 */
package com.wx.camera.coloronly.ui.camera

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.dialogutils.WcTakeCameraUseDialog
import com.wx.camera.coloronly.ui.base.BaseActivity
import com.wx.camera.coloronly.util.RxUtils
import java.io.File

/**
 * 特效拍照页：预览、拍照后打开结果页
 */
class TakeCamActivity : BaseActivity() {
    private var imageCapture: ImageCapture? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_take_cam
    }

    override fun initView(savedInstanceState: Bundle?) {
        WcTakeCameraUseDialog(this).show()
        RxUtils.doubleClick(findViewById<ImageView>(R.id.take_cam_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        // Drops taps that come within 1000 ms of an accepted one, twice the 500 ms default used
        // for the close button.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.take_cam_shutter), 1000L, object : RxUtils.OnEvent {
            override fun onEventClick() {
                takePicture()
            }
        })
    }

    override fun initData() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor after the provider future completes, so binding
        // and setting the surface provider happen on the main thread.
        cameraProviderFuture.addListener({
            val provider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            imageCapture = ImageCapture.Builder().build()
            // Clears any use cases already bound to the provider before this screen binds its own,
            // so binding again does not conflict.
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.take_cam_preview).surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePicture() {
        // Null until the provider listener has run, and the tap is ignored in that case.
        val imageCapture = imageCapture ?: return
        // Uses the internal cache when no external cache directory is available. The millisecond
        // timestamp gives each photo its own name, in the form effect_<millis>.jpg.
        val photoFile = File(externalCacheDir ?: cacheDir, "effect_${System.currentTimeMillis()}.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                val intent = Intent(this@TakeCamActivity, ResultCameraActivity::class.java)
                intent.putExtra("savePath", photoFile.absolutePath)
                startActivity(intent)
            }

            override fun onError(exception: ImageCaptureException) {
                // A failed capture is only logged, and the screen stays open.
                Log.e("TakeCamActivity", "Photo capture failed", exception)
            }
        })
    }
}
