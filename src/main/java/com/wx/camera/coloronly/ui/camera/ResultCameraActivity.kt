/*
 * Shows a captured image from the "savePath" extra and lets the user register it with the gallery
 * and keep its path in a stored list. The first tap on the complete button saves. It inserts a
 * MediaStore row, broadcasts a scan request and puts the path first in the "templates" list in
 * SharedPreUtils. Two seconds later a posted task hides the progress dialog and changes the button
 * label. The close icon asks for confirmation through a reused dialog before finishing.
 */
package com.wx.camera.coloronly.ui.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.dialogutils.WcQuitTipDialog
import com.wx.camera.coloronly.ui.base.BaseActivity
import com.wx.camera.coloronly.util.RxUtils
import com.wx.camera.coloronly.util.SharedPreUtils
import com.wx.camera.coloronly.util.StatusBarUtil

/**
 * 结果页
 */
class ResultCameraActivity : BaseActivity() {
    /**
     * This path feeds both the Glide preview and the save.
     */
    var mImageUri: String? = null
    var wmQuitTipDialog: WcQuitTipDialog? = null
    /**
     * Set at the start of savePicture and never cleared, so a path is saved at most once for each
     * screen instance.
     */
    var isSavePic: Boolean = false

    override fun setLayoutId(): Int = 2131427358

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        mImageUri = intent.getStringExtra("savePath")
        Glide.with(this).load(mImageUri).into(findViewById<ImageView>(R.id.iv_now_picture))
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The dialog is built on the first tap and reused. Its listener is set again on every
            // tap.
            if (wmQuitTipDialog == null) {
                wmQuitTipDialog = WcQuitTipDialog(this@ResultCameraActivity)
            }
            wmQuitTipDialog?.run {
                setOnSelectButtonListener(object : WcQuitTipDialog.OnSelectQuitListener {
                    override fun sure() {
                        finish()
                    }
                })
                show()
            }
        }

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_complte), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The button label holds the state. The save label means not yet saved. After
                // mSaveDoneTask changes the label, the next tap closes the screen.
                if (findViewById<TextView>(R.id.tv_complte).text == "保存") {
                    // A null path makes the tap do nothing.
                    mImageUri?.let {
                        if (!isSavePic) {
                            savePicture()
                        }
                    }
                } else {
                    finish()
                }
            }
        })
    }

    private fun savePicture() {
        isSavePic = true
        mImageUri?.run {
            showProgressDialog(2131689593)
            try {
                val mImageMedia = ContentValues()
                // DATA stores the file path itself, so the row points at the existing file and no
                // bytes are written.
                mImageMedia.put(MediaStore.Images.ImageColumns.DATA, mImageUri)
                mImageMedia.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/commic")
                // !! turns a null insert result into an exception, and the catch below handles it
                // by hiding the dialog.
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageMedia)!!
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$this")))
            } catch (e: Exception) {
                e.printStackTrace()
                dismissProgressDialog()
            }
            var wmImageList: MutableList<String> = arrayListOf()
            val wmImageList2: MutableList<String> = SharedPreUtils.getInstance().getDataList<String>("templates")
            // An absent or empty list starts fresh. Otherwise the new path goes in front, so
            // ["b","a"] plus "c" becomes ["c","b","a"]. Duplicates are not checked.
            if (wmImageList2 == null || wmImageList2.size <= 0) {
                wmImageList.add(mImageUri!!)
            } else {
                wmImageList2.add(0, mImageUri!!)
                wmImageList = wmImageList2
            }
            SharedPreUtils.getInstance().setDataList("templates", wmImageList)
            // Removing the task first keeps only one pending copy. It then runs 2000 ms later.
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)
        }
    }

    private val mHandler = Handler()
    private val mSaveDoneTask = Runnable {
        dismissProgressDialog()
        findViewById<TextView>(R.id.tv_complte).text = "完成"
        Toast.makeText(this@ResultCameraActivity, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending save task so that it can't touch the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
    }
}
