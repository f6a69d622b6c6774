/*
 * Shows the images whose paths come from the launching screen and, on save, stitches them into one
 * bitmap and writes it to the device gallery. initView reads the paths from the intent and wires
 * the close and save buttons, and initData gives the same list to the adapter. save runs the
 * stitching inside Future.runAsync, and the PuzzleCallback writes the result through a MediaStore
 * insert on Android Q and later, or as a file in the public DCIM folder before that. The Future
 * callbacks hide the progress dialog and show a toast, and on success they set RESULT_OK and
 * close.
 */
package com.wx.camera.coloronly.ui.camera

import android.app.Activity
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.adapter.PuzzleAdapter
import com.wx.camera.coloronly.dialogutils.PuzzleDialog
import com.wx.camera.coloronly.ui.base.BaseActivity
import com.wx.camera.coloronly.util.Future
import com.wx.camera.coloronly.util.MediaScannerConnectionUtils
import com.wx.camera.coloronly.util.RxUtils
import com.wx.camera.coloronly.util.StatusBarUtil
import com.wx.camera.coloronly.util.ToastUtils
import com.wx.camera.coloronly.util.puzzle.BitmapUtils
import com.wx.camera.coloronly.util.puzzle.PuzzleCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable

class PuzzleActivity : BaseActivity() {
    var puzzleAdapter = PuzzleAdapter()
    /**
     * Paths from the "imageUriList" extra. It is null when the extra is missing, and then no
     * images are stitched and the adapter is given null.
     */
    var imageUrisList: ArrayList<String>? = null
    var puzzleDialog: PuzzleDialog? = null

    override fun setLayoutId(): Int {
        return 2131427364
    }

    override fun initView(savedInstanceState: Bundle?) {
        imageUrisList = intent?.getStringArrayListExtra("imageUriList")
        StatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.puzzle_rl))
        StatusBarUtil.darkMode(this)
        RxUtils.doubleClick(findViewById<ImageView>(R.id.puzzle_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }

        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.puzzle_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                save()
            }
        })
    }

    private fun save() {
        showProgressDialog(2131689591)
        val future = Future.runAsync(Callable<Unit> {
            val uris: MutableList<Uri> = arrayListOf()
            imageUrisList?.forEach {
                val fromFile = Uri.fromFile(File(it))
                uris.add(fromFile)
            }

            // BitmapUtils stitches the listed images and reports either the combined bitmap or the
            // error through the callback below.
            BitmapUtils.puzzleUri(
                this, uris,
                object : PuzzleCallback() {
                    // Stitching failure fails the future, whose failure path further down shows
                    // the message.
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        dismissProgressDialog()
                        throw e ?: IOException()
                    }

                    override fun onSuccess(bitmap: Bitmap?) {
                        super.onSuccess(bitmap)
                        // A null bitmap is skipped, so nothing is written in that case.
                        bitmap?.let {
                            try {
                                val pm: PackageManager = packageManager
                                val applicationInfo: ApplicationInfo = pm.getApplicationInfo(packageName, 0)
                                // The app's visible label names the album folder under DCIM, and
                                // both storage paths use it.
                                val albumName = pm.getApplicationLabel(applicationInfo) as String
                                //判断是AndroidQ还是AndroidQ之前  存储方法有区别
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    saveBitmapBeforeAndroidQ(albumName, bitmap)
                                } else {
                                    saveBitmapAndroidQ(this@PuzzleActivity, albumName, bitmap)
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            )
        })

        // RESULT_OK tells the launching screen that the image was saved before this screen
        // closed.
        future.onSuccess(object : Future.SuccessCallback<Unit> {
            override fun onSuccess(any: Unit) {
                dismissProgressDialog()
                ToastUtils.showShort("图片保存成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
            .onCompleted(object : Future.CompletedCallback {
                // This hides the dialog again, after the success and failure callbacks have
                // already hidden it.
                override fun onCompleted() {
                    dismissProgressDialog()
                }
            })
            .onFailure(object : Future.FailureCallback {
                override fun onFailure(t: Throwable) {
                    dismissProgressDialog()
                    // Every failure shows this same message, whatever the cause was.
                    ToastUtils.showShort("图片过大，请重新选择图片")
                }
            })
    }

    /**
     * Creates a gallery row named IMG_<current millis>.jpg under DCIM/<albumName>, then writes the
     * bitmap as a quality-100 JPEG to the content Uri that the resolver returns.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun saveBitmapAndroidQ(context: Activity, albumName: String, bitmap: Bitmap) {
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$albumName")
        val resolver = context.contentResolver
        var uri: Uri?
        uri = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues)
        }
        if (uri != null) {
            try {
                val fos = resolver.openOutputStream(uri)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                if (fos != null) {
                    fos.flush()
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // The error is rethrown so that a failed write ends the save instead of being
                // lost.
                throw e
            }
        } else {
            // A null insert result means no gallery row exists to write into, so the save fails.
            throw IOException("No gallery entry for $fileName")
        }
    }

    /**
     * Used before Android Q. It writes a PNG into the album folder under the public DCIM
     * directory, then asks the media scanner to index the file.
     */
    fun saveBitmapBeforeAndroidQ(albumName: String?, bitmap: Bitmap) {
        val dstPath: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + albumName
        val destDir = File(dstPath)

        // Continues only if the folder already exists or mkdirs creates it. Otherwise nothing is
        // written and an IOException fails the save.
        if (destDir.exists() && destDir.isDirectory || destDir.mkdirs()) {
            // createTempFile picks a name not yet used in destDir that starts with IMG_ and ends
            // in .png. The file is kept as the saved image.
            val file: File = File.createTempFile("IMG_", ".png", destDir)
            // use closes the stream even if compress or flush throws.
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
            // 广播更新状态
            MediaScannerConnectionUtils.refresh(applicationContext, file)
        } else {
            throw IOException("Can't create $dstPath")
        }
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.puzzle_recycler).layoutManager = LinearLayoutManager(this)
        // Setting itemAnimator to null turns off the RecyclerView's item change animations.
        findViewById<RecyclerView>(R.id.puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.puzzle_recycler).adapter = puzzleAdapter
        puzzleAdapter.setList(imageUrisList)
    }

    /**
     * Back does the same as the close button and finishes with no result set.
     */
    override fun onBackPressed() {
        finish()
    }
}
