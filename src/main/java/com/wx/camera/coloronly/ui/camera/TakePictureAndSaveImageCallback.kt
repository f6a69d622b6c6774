/*
 * Handles the CameraX save result for one shot of a continuous run. It stores the saved Uri on the
 * activity and shows that image in place of the preview. Depending on manufacturer, Android
 * version and the current lens, it may rotate and/or mirror the file and overwrite it as PNG. It
 * then notifies the media scanner, and the shot with the last index resets the continuous-mode UI.
 */
package com.wx.camera.coloronly.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView

import com.bumptech.glide.Glide
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.util.FileUtils
import com.wx.camera.coloronly.util.ToastUtils
import com.wx.camera.coloronly.util.UploadingImageUtils

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 连拍时保存图片
 */
class TakePictureAndSaveImageCallback(
    private val activity: HomeCameraActivity,
    private val file: File,
    private val currTimes: Int
) :
    ImageCapture.OnImageSavedCallback {

    /**
     * Failures are only printed; this callback then runs no completion step for the shot,
     * including the final reset below.
     */
    override fun onError(exception: ImageCaptureException) {
        exception.printStackTrace()
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        activity.savedUri = if (outputFileResults.savedUri == null) {
            // 没有返回 Uri 时，使用 file 的 Uri
            Uri.fromFile(file)
        } else {
            // 使用 CameraX 返回的 Uri
            outputFileResults.savedUri
        }
        // Queued on the main thread after a 50 ms pause, so the file processing below goes on
        // without waiting for the preview swap.
        CoroutineScope(Dispatchers.Main).launch {
            delay(50)
            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
            Glide.with(activity).load(activity.savedUri)
                .into(activity.findViewById<ImageView>(R.id.home_camera_image_show))
        }
        //保存图片
        val realFilePath = FileUtils.getPath(activity, activity.savedUri)
        // Manufacturer is compared uppercased. OPPO and VIVO devices on Android 10 (API 29) or
        // later skip all processing, e.g. an OPPO phone on API 29 keeps the file exactly as
        // CameraX wrote it.
        if (!("OPPO".equals(Build.MANUFACTURER.uppercase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {// 这里判断手机类型和系统版本号
            if (!("VIVO".equals(Build.MANUFACTURER.uppercase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                // Xiaomi on Q or later processes only back-camera shots, rotating and then
                // mirroring them; its front-camera shots are left untouched.
                if ("XIAOMI".equals(Build.MANUFACTURER.uppercase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    var bitMap = BitmapFactory.decodeFile(realFilePath)
                    if (activity.lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                        val degree = UploadingImageUtils.readPictureDegree(realFilePath)
                        if (degree != 0) {
                            bitMap = UploadingImageUtils.rotateBitmap(bitMap, degree)
                        }
                        // 水平镜像
                        val matrix = Matrix()
                        // Scaling x by -1 mirrors left to right, so a pixel at x=0 lands at
                        // x=width-1.
                        matrix.postScale(-1f, 1f)
                        bitMap = Bitmap.createBitmap(
                            bitMap, 0, 0, bitMap.width, bitMap.height,
                            matrix, true
                        )
                        val filePhoto = File(realFilePath)
                        if (!filePhoto.exists()) {
                            filePhoto.mkdirs()
                        }
                        val file = File(realFilePath)
                        try {
                            // Overwrites the original file with the transformed bitmap; use closes
                            // the stream even if compress fails, and exceptions are swallowed so
                            // the broadcast still runs.
                            FileOutputStream(file).use { out ->
                                if (bitMap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                                    out.flush()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    // Other devices, and Xiaomi below Q, mirror only front-camera shots;
                    // back-camera shots keep their saved pixels.
                    if (activity.lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                        val bitMap = BitmapFactory.decodeFile(realFilePath)
                        // 水平镜像
                        val matrix = Matrix()
                        matrix.postScale(-1f, 1f)
                        val bitMap2 = Bitmap.createBitmap(bitMap, 0, 0, bitMap.width, bitMap.height,
                            matrix, true)
                        val filePhoto = File(realFilePath)
                        if (!filePhoto.exists()) {
                            filePhoto.mkdirs()
                        }
                        val file = File(realFilePath)
                        try {
                            FileOutputStream(file).use { out ->
                                if (bitMap2.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                                    out.flush()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
        // Sent for every shot, processed or not, so the gallery indexes realFilePath.
        activity.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://$realFilePath")
            )
        )
        // currTimes is zero-based: with photographTimes 3, the shot with currTimes 2 runs the
        // final step.
        if (currTimes == activity.photographTimes - 1) {
            CoroutineScope(Dispatchers.Main).launch {
                activity.cleanImageCache()
                ToastUtils.showShort("已保存到相册")
                delay(1000)
                activity.initContinuousModelView()
            }
        }
    }

}
