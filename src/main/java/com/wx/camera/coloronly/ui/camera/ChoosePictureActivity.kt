/*
 * Shows the device's gallery images in a three-column grid and lets the user pick several of them.
 * The picks also appear in a horizontal strip, and with two to six picked it opens PuzzleActivity,
 * then closes itself when that screen returns RESULT_OK. Once storage permission is granted,
 * getSystemPhotoList fills dataList, which the grid adapter shows. Taps on the grid and deletes in
 * the strip both change two shared lists: each bean's isChecked flag and the URL list
 * choosePicUrlList. These are kept in step, so a bean is checked exactly when its URL is in the
 * list.
 */
package com.wx.camera.coloronly.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.adapter.WCCheckedPicAdapter
import com.wx.camera.coloronly.adapter.WCChoosePicAdapter
import com.wx.camera.coloronly.bean.ChoosePicBean
import com.wx.camera.coloronly.dialogutils.WcPermissionsTipDialog
import com.wx.camera.coloronly.ui.base.BaseActivity
import com.wx.camera.coloronly.util.PermissionUtil
import com.wx.camera.coloronly.util.RxUtils
import com.wx.camera.coloronly.util.StatusBarUtil
import com.wx.camera.coloronly.util.ToastUtils
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 多图拼接取图界面
 */
class ChoosePictureActivity : BaseActivity() {

    /**
     * 传递的类型
     */
    var intentType = 1

    var again: String? = null

    /**
     * 是否是从相机页面跳转而来
     */
    var isCameraToGallery = false

    /**
     * Request code passed to startActivityForResult when opening PuzzleActivity, and matched again
     * in onActivityResult.
     */
    val PUZZLEPICTURE = 2

    /**
     * 系统所有图片
     */
    private val dataList = mutableListOf<ChoosePicBean>()

    /**
     * 选中的图片数据
     */
    val choosePicUrlList = ArrayList<String>()

    /**
     * 选择图片适配器
     */
    var jigsawChoosePicAdapter: WCChoosePicAdapter? = null

    /**
     * 已选图片适配器
     */
    var jigsawCheckedPicAdapter: WCCheckedPicAdapter = WCCheckedPicAdapter()

    override fun setLayoutId(): Int {
        return R.layout.activity_choose_picture_jigsaw
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.choose_picture_rl))
        StatusBarUtil.darkMode(this)
        // Each extra falls back to a default when absent: type 1, a null again, and false for the
        // camera flag.
        intentType = intent.getIntExtra("type", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        // The grid has three spans, and the span lookup set in initData decides how many each cell
        // takes.
        val layoutManager1 = GridLayoutManager(this, 3)
        layoutManager1.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = layoutManager1
        // With no item animator, notifyItemChanged after a toggle redraws the cell without the
        // default change animation.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null
        val layoutManager2 = LinearLayoutManager(this)
        layoutManager2.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager =
            layoutManager2
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter =
            jigsawCheckedPicAdapter
        // Asked again in onRestart, so the gallery is rescanned each time the user comes back to
        // this screen.
        checkAndRequestPermission()
        RxUtils.doubleClick(findViewById<ImageView>(R.id.choose_picture_close),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    finish()
                }
            })
        RxUtils.doubleClick(findViewById<TextView>(R.id.choose_picture_start_puzzle),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // The count is checked only here, not when picking, so the limits are
                    // inclusive: 1 or 7 pictures show a toast, while 2 to 6 go on.
                    if (choosePicUrlList.size < 2) {
                        ToastUtils.showShort("请选择至少2张图片")
                        return
                    }
                    if (choosePicUrlList.size > 6) {
                        ToastUtils.showShort("图片不能超过6张")
                        return
                    }
                    showProgressDialog(R.string.loading)
                    // After a fixed 1200 ms pause behind the loading dialog, the chosen paths are
                    // passed under "imageUriList" with request code PUZZLEPICTURE.
                    GlobalScope.launch {
                        delay(1200)
                        dismissProgressDialog()
                        val intent = Intent(this@ChoosePictureActivity, PuzzleActivity::class.java)
                        intent.putStringArrayListExtra("imageUriList", choosePicUrlList)
                        startActivityForResult(intent, PUZZLEPICTURE)
                    }
                }

            })
        jigsawCheckedPicAdapter.setOnDeleteButtonListener(object : WCCheckedPicAdapter.OnDeleteButtonListener{
            override fun delete(position: Int) {
                // Clear the grid flag before removeAt, because the URL has to be read at this
                // position before the list shifts; the bean is matched by URL since the two lists
                // use different indexes, and a photo gone from the gallery since has none.
                dataList.firstOrNull { it.url == choosePicUrlList[position] }?.isChecked = false
                // The whole grid is refreshed because the grid position of the unchecked bean
                // isn't known here.
                jigsawChoosePicAdapter!!.notifyDataSetChanged()
                choosePicUrlList.removeAt(position)
                jigsawCheckedPicAdapter.setList(choosePicUrlList)
                // The counter is written after removeAt, so it shows the count that is left.
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = choosePicUrlList.size.toString()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed puzzle leaves this screen open with its selection intact.
        if (resultCode == Activity.RESULT_OK
            && (requestCode == PUZZLEPICTURE)
        ) {
            finish()
        }
    }

    /**
     * 权限申请
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        // requestEach emits once per entry in storagePermissions, so when both are granted the gallery is scanned
        // twice; the scan clears dataList first, so entries are not duplicated.
        rxPermissions.requestEach(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                getSystemPhotoList(this)
                // The safe call skips this while the adapter is still null; the adapter is then
                // built in initData around the same dataList.
                jigsawChoosePicAdapter?.setList(dataList)
            } else {
                // When a rationale can be shown, dialog type 1 makes "sure" ask again; otherwise
                // type 2 sends the user to the app's settings.
                if (permission.shouldShowRequestPermissionRationale) {
                    showPermissionDialog(1)
                } else {
                    showPermissionDialog(2)
                }
            }
        }
    }

    /**
     * 获取系统图片路径列表
     */
    @SuppressLint("Recycle")
    private fun getSystemPhotoList(context: Context): List<String>? {
        // Clearing first keeps repeated scans, from onRestart or from one emission per permission,
        // from adding entries twice.
        dataList.clear()
        val picPathList: MutableList<String> = mutableListOf()
        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        // Queries all columns of external images, with no filter and the provider's default sort
        // order.
        val cursor: Cursor? = contentResolver.query(
            mImageUri,
            null, null, null, null
        )
        // With no rows, dataList stays empty after the clear above and null is returned.
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val path: String =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The text after the last dot is lowercased, so "/a/IMG.JPG" gives "jpg". A path
            // without a dot gives -1 + 1 = 0, so the whole path is compared and the row is
            // skipped.
            val suffix = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
            if (suffix != "jpg" && suffix != "png" && suffix != "jpeg" && suffix != "bmp") {
                continue
            }
            val file = File(path)
            // Rows whose file no longer exists on disk are dropped.
            if (file.exists()) {
                picPathList.add(path)
            }
        }
        cursor.close()
        // The list is stored in the reverse of cursor order, each entry with view type 1, a single
        // grid cell, and checked when it is still among the chosen.
        picPathList.reversed().forEach { dataList.add(ChoosePicBean(it, 1).apply { isChecked = choosePicUrlList.contains(url) }) }
        // The only caller ignores this list and reads dataList instead.
        return picPathList
    }

    /**
     * Created once and then reused; each call replaces the listener, so the latest type decides
     * what "sure" does.
     */
    private var wmPermissionsDialog: WcPermissionsTipDialog? = null
    private fun showPermissionDialog(type: Int) {
        wmPermissionsDialog =
            wmPermissionsDialog ?: WcPermissionsTipDialog(this@ChoosePictureActivity, 2)
        wmPermissionsDialog!!.setOnSelectButtonListener(object :
            WcPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    PermissionUtil.goToSetting(this@ChoosePictureActivity)
                }
            }
        })
        wmPermissionsDialog!!.show()
    }

    /**
     * A property initializer, so it is set when the activity is constructed, before initView uses
     * it, even though it is declared after the method.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * The selection survives the rescan, because each new bean takes its checked state from
     * choosePicUrlList.
     */
    override fun onRestart() {
        super.onRestart()
        checkAndRequestPermission()
    }

    override fun initData() {
        // The adapter receives dataList itself and the type taken from the intent.
        jigsawChoosePicAdapter = WCChoosePicAdapter(dataList, intentType)
        jigsawChoosePicAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                // View type 2 fills a whole row of three, while type 1 and any other type take one
                // cell.
                when (viewType) {
                    1 -> return 1
                    2 -> return 3
                    else -> {
                        return 1
                    }
                }
            }

        })
        jigsawChoosePicAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val data = adapter.data[position] as ChoosePicBean
                /**
                 * 针对一些图片存在找不到的情况做兼容
                 */
                val bitmap = BitmapFactory.decodeFile(data.url)
                // The whole file is decoded before any toggle, so an image that fails to decode,
                // or is taller than 3000 px, can't be picked or unpicked. For example, 4000 px is
                // refused while exactly 3000 passes.
                if (bitmap == null) {
                    ToastUtils.showShort("该图片显示错误，请选择其他图片")
                    return
                }
                if (bitmap.height > 3000) {
                    ToastUtils.showShort("该图片过大，请选择其他图片")
                    return
                }
                when (view.id) {
                    R.id.item_jigsaw_selected -> {
                        // Flipping the flag first lets its new value pick add or remove; remove
                        // drops the first matching URL.
                        data.isChecked = !data.isChecked
                        if (data.isChecked)
                            choosePicUrlList.add(data.url)
                        else
                            choosePicUrlList.remove(data.url)
                        // Only the tapped cell is redrawn, while the strip gets the whole list
                        // again.
                        jigsawChoosePicAdapter!!.notifyItemChanged(position)
                        jigsawCheckedPicAdapter.setList(choosePicUrlList)
                        if (choosePicUrlList.size > 0) {
                            // Scrolls the strip to its last entry, which after an add is the
                            // newest pick.
                            val position = choosePicUrlList.size - 1
                            findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(
                                position
                            )
                        }
                        // The count shown is the current size of choosePicUrlList after the add or
                        // remove.
                        findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                            choosePicUrlList.size.toString()
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter =
            jigsawChoosePicAdapter
    }
}
