/*
 * Runs a CameraX viewfinder that takes single shots, tiled grid shots and countdown bursts, shows
 * them in on-screen tiles and saves the composed frame to the gallery. initView sizes the frame
 * from the window width and keeps the preview's layout params. It then builds the first tile
 * layout and, after the first layout pass, either requests the camera permission or binds the
 * camera via startCamera. Button handlers change shared mode fields, chiefly photographType,
 * photographTimes, isJigsawed and cameraSize, then call initCameraView or startCamera so the tiles
 * and the bound use cases follow. currentViewState tells onBackPressed whether to reset, cancel a
 * countdown or exit.
 */
package com.wx.camera.coloronly.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.dialogutils.WcPermissionsTipDialog
import com.wx.camera.coloronly.dialogutils.WcPopup
import com.wx.camera.coloronly.dialogutils.WcUseSpecialEffectDialog
import com.wx.camera.coloronly.ui.base.BaseHomeCameraActivity
import com.wx.camera.coloronly.ui.mine.SettingActivity
import com.wx.camera.coloronly.util.DateUtil
import com.wx.camera.coloronly.util.FileUtils
import com.wx.camera.coloronly.util.MediaScannerConnectionUtils
import com.wx.camera.coloronly.util.MmkvUtil
import com.wx.camera.coloronly.util.PermissionUtil
import com.wx.camera.coloronly.util.RxUtils
import com.wx.camera.coloronly.util.SPUtils
import com.wx.camera.coloronly.util.StatusBarUtil
import com.wx.camera.coloronly.util.ToastUtils
import countdown.support.support.CountDownTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class HomeCameraActivity : BaseHomeCameraActivity() {

    /**
     * Cancelled together with mTimer whenever a countdown is abandoned, either by the cancel
     * button or by back while currentViewState is 2. The ?. makes that a no-op while it is null.
     */
    var job: Job? = null
    /**
     * Drives the pre-burst countdown of 5000 ms in 1000 ms steps. Within this class its listener
     * is attached only by initCountDownTimerListener, which runs when continuous mode switches to
     * 5 or 10. start is reached only when photographTimes is not 1, so the listener is in place
     * before the first start.
     */
    var mTimer = CountDownTimer(5000, 1000)
    /**
     * 0 means one frame, and 1 to 6 select the grid layouts built in initCameraView, holding 2, 4,
     * 2, 3, 3 and 6 tiles. The whens over this field in initCameraView and cleanImageCache have no
     * branch for other values, so those values change nothing there.
     */
    var photographType = 0//当前拍摄时的样式集合的编号
    /**
     * Number of tiles already filled in the current grid set. cleanImageCache sets it back to 0
     * for types 1 to 6, while type 0 leaves it as it is.
     */
    var currentPhotographNumber = 0//当前拍摄的set
    /**
     * Root of the tile layout that initCameraView last inflated into home_camera_frame_show.
     * cleanImageCache and the save button dereference it with !! or an elvis throw, which relies
     * on initView having run initCameraView before any of those clicks.
     */
    var cameraView: View? = null
    /**
     * Screen state read by onBackPressed. 1 and 3 are treated as a result on show and reset to the
     * idle camera, and 2 as a running countdown that gets cancelled. 0 or any other value falls
     * through to the double-press exit, and each reset path writes 0 back.
     */
    var currentViewState = 0
    /**
     * The preview's own FrameLayout.LayoutParams instance, taken once in initView. initCameraView
     * and cleanImageCache edit this one object, and reassigning it to the preview requests a new
     * layout at the new size. Before initView sets it, every ?. edit is skipped.
     */
    var layoutParams: FrameLayout.LayoutParams? = null
    /**
     * Created once in initPopWindow. The palaces button shows it, and its callback changes
     * photographType.
     */
    private var jigsawPopup: WcPopup? = null
    /**
     * True while grid mode is on. It decides whether home_camera_preview_all is shown each time
     * the idle or countdown screen is rebuilt, and both the jigsaw button and the return arrow
     * flip it.
     */
    private var isJigsawed = false
    /**
     * Burst length. Within this class it only takes 1, 5 or 10: the continuous button cycles it,
     * and the grid toggles and the tip close button force it back to 1. Any value above 1 sends
     * the shutter through the countdown.
     */
    var photographTimes = 1//拍摄的是几张,一连几张之类的
    /**
     * Replaced in initView by a size from the window width before any layout uses it.
     */
    var cameraSize: Size = Size(1080, 1440)
    /**
     * ratio3To4 and ratio9To16 are 4/3 and 16/9 cut to ten decimals, so products with a width land just below
     * the whole number: 1080 gives 1439 and 1919. The ratio cycle depends on recomputing exactly
     * these products.
     */
    private var ratio3To4 = 1.3333333333
    private var ratio9To16 = 1.7777777777

    /**
     * Replaced by a new dialog each time a permission dialog is shown, so it refers only to the
     * latest one.
     */
    private var wmPermissionsDialog: WcPermissionsTipDialog? = null//权限Dialog
    /**
     * Replaced on every showPopup call that finds the effects not unlocked today.
     */
    private var wmUseSpecialEffectDialog: WcUseSpecialEffectDialog? = null//特效Dialog
    /**
     * Set to 1 to 5 by the effect buttons right before showPopup(pos) reads it. Each permission
     * result that arrives overwrites it with that request's index.
     */
    private var pos = 1//点击的是哪一个特效

    /** Blocking camera operations are performed using this executor */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Null until the startCamera listener binds. takePicture and takePictureAndSaveImage throw
     * IllegalStateException while it is null, and both rotation listeners skip their update then.
     * Each rebind replaces it with a new instance.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Passed to saveImage by the save button, together with the view to crop.
     */
    var savedUri: Uri? = null
    /**
     * Set from the provider future inside startCamera's listener and read right after to bind the
     * use cases.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every startCamera call so that a new cameraSize target resolution takes effect.
     */
    private var preview: Preview? = null
    /**
     * Starts on the front camera. toggleCamera flips it and rebinds, and the capture methods read
     * it to choose the default of the camera_mirror preference.
     */
    var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Requested by the three camera-permission paths; the camera-gated buttons check CAMERA before
     * acting.
     */
    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * Requested together. The continuous and save buttons need both granted.
     */
    val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
    var isTake = false
    private var intentType = 1//点击的是哪一个特效
    var isOnclick = false
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * after launch always shows the toast.
     */
    private var firstTime: Long = 0//双击退出

    /**
     * This stays -1 until view.post in initView records the preview's display.
     * Display.INVALID_DISPLAY is also -1, so no real display matches it.
     */
    private var displayId: Int = -1

    /**
     * Created on first use, which is the listener registration in initView.
     */
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Keeps imageCapture's target rotation in step with the display that holds the preview. Only
     * onDisplayChanged acts, and additions and removals are ignored. It is registered in initView
     * and unregistered in onDestroy.
     */
    private val displayListener = object :DisplayManager.DisplayListener{
        override fun onDisplayAdded(i: Int) {

        }

        override fun onDisplayRemoved(i: Int) {

        }

        override fun onDisplayChanged(displayId: Int) {
            val view = findViewById<PreviewView>(R.id.home_camera_previewView) ?: return
            // The parameter shadows the field, hence the qualified this. Changes on any other
            // display are ignored.
            if (displayId == this@HomeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                // Writes the same field as the orientation listener, so whichever event fires last
                // decides the rotation of the next capture.
                imageCapture?.targetRotation = view.display.rotation
            }
        }
    }

    /**
     * Turns the device's physical tilt into a Surface rotation for captures, so shots are tagged
     * with the way the device is held even when the display does not rotate. It is enabled in each
     * onStart and disabled in onDestroy.
     */
    private val orientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // ORIENTATION_UNKNOWN arrives when the device lies close to flat. The last
                // rotation set is kept then.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // The ranges are half-open, 90 degrees wide and centred on the four axes. For
                // example, 44 gives ROTATION_0, 45 gives ROTATION_270, 180 gives ROTATION_180, 300
                // gives ROTATION_90, and 315 up to 359 wraps back to ROTATION_0.
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                // Before startCamera binds, imageCapture is null and the event is dropped. Only
                // events after binding reach the capture.
                imageCapture?.targetRotation = rotation
            }
        }
    }

    /**
     * Folder named after the app_name string under FileUtils.getRootPath(). It is lazy, so
     * resources are first read when takePictureAndSaveImage asks for it, and that method creates
     * the folder if missing.
     */
    private val outputDirectory by lazy {
        FileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
    }

    /**
     * Returns the CameraX aspect-ratio constant nearest to the long-to-short side ratio, so the
     * argument order does not matter. For example, 1080 by 2340 gives 2.1667, which is 0.3889 from
     * 16:9 and 0.8333 from 4:3, so the result is RATIO_16_9. 1080 by 1440 gives exactly 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // A tie goes to 4:3 because the comparison is less-or-equal.
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * Runs an effect after the camera permission. On a grant it opens TakeCamActivity with the
     * effect index as type and isTake true. On a denial it shows the camera dialog in mode 1 while
     * the system may still ask, or in mode 2 once asking is off, where only the settings screen
     * can grant it. isShowVideo is only passed along.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(index:Int,isShowVideo:Boolean) {
        isOnclick = true
        val rxPermission = RxPermissions(this)
        rxPermission.request(*cameraPermissions)
            .subscribe { permissionResult ->
                pos = index
                if (permissionResult.granted) {
                    //用户已授权
                    val intent =  Intent(this, TakeCamActivity::class.java)
                    intent.putExtra("type", index)
                    intent.putExtra("isTake", true)
                    startActivity(intent)
                } else {
                    // shouldShowRequestPermissionRationale is true after a plain denial and false
                    // after a permanent one, which picks between the retry dialog and the settings
                    // dialog.
                    if (permissionResult.shouldShowRequestPermissionRationale){
                        showCameraPermissionDialog(1,index,isShowVideo)
                    }else{
                        //以后都不再询问，跳转设置
                        showCameraPermissionDialog(2,index,isShowVideo)
                    }
                }
            }
    }

    /**
     * Same grant and denial handling as checkAndRequestPermission, but a grant binds the camera on
     * this screen through startCamera. initView uses it on first launch, and each camera-gated
     * button falls back to it when the permission is missing.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestCameraPermission(index:Int,isShowVideo:Boolean) {
        isOnclick = true
        val rxPermission = RxPermissions(this)
        rxPermission.request(*cameraPermissions)
            .subscribe { permissionResult ->
                pos = index
                if (permissionResult.granted) {
                    //用户已授权
                    startCamera()
                } else {
                    if (permissionResult.shouldShowRequestPermissionRationale){
                        showCameraPermissionDialog(1,index,isShowVideo)
                    }else{
                        //以后都不再询问，跳转设置
                        showCameraPermissionDialog(2,index,isShowVideo)
                    }
                }
            }
    }

    /**
     * Asks for both storage permissions in one request. A grant calls startCamera as well. A
     * denial goes to the storage dialog with the same retry-or-settings split as the camera path.
     * The continuous-mode and save buttons fall back to it.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission(index:Int,isShowVideo:Boolean) {
        isOnclick = true
        val rxPermission = RxPermissions(this)
        rxPermission.request(*storagePermissions)
            .subscribe { permissionResult ->
                pos = index
                if (permissionResult.granted) {
                    //用户已授权
                    startCamera()
                } else {
                    if (permissionResult.shouldShowRequestPermissionRationale){
                        showStoragePermissionDialog(1,index,isShowVideo)
                    }else{
                        //以后都不再询问，跳转设置
                        showStoragePermissionDialog(2,index,isShowVideo)
                    }
                }
            }
    }

    /**
     * Undoes a finished or abandoned capture for the current photographType. It makes each tile
     * view visible again, rewinds currentPhotographNumber to 0, and resets gravity and top margin
     * on the shared preview params so the preview goes back to the first tile's corner. It changes
     * visibility only, so bitmaps already in the tiles stay until later shots replace them.
     */
    fun cleanImageCache(){
        when (photographType) {
            0 -> {
                // Type 0 only re-shows the single result image and leaves the preview params
                // alone.
                val imageView: ImageView = findViewById(R.id.home_camera_image_show)
                imageView.visibility = View.VISIBLE
            }
            1 -> {
                currentPhotographNumber = 0
                //取消之后,所有的位置信息要删除
                val view: ImageView = cameraView!!.findViewById(R.id.group_camera_number_a_image_show)
                view.visibility = View.VISIBLE
                val view1: ImageView = cameraView!!.findViewById(R.id.group_camera_number_b_image_show)
                view1.visibility = View.VISIBLE
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            2 -> {
                currentPhotographNumber = 0
                //取消之后,所有的位置信息要删除
                val view: ImageView = cameraView!!.findViewById(R.id.group_camera_number_four_group_a_image_show)
                view.visibility = View.VISIBLE
                val view1: ImageView = cameraView!!.findViewById(R.id.group_camera_number_four_group_b_image_show)
                view1.visibility = View.VISIBLE
                val view2: ImageView = cameraView!!.findViewById(R.id.group_camera_number_four_group_c_image_show)
                view2.visibility = View.VISIBLE
                val view3: ImageView = cameraView!!.findViewById(R.id.group_camera_number_four_group_d_image_show)
                view3.visibility = View.VISIBLE
                // TOP or START anchors the preview in the top-left corner of the frame, over the
                // first of the four quarter tiles.
                layoutParams?.gravity = Gravity.TOP or Gravity.START
                layoutParams?.topMargin = 0
            }
            3 -> {
                currentPhotographNumber = 0
                //取消之后,所有的位置信息要删除
                val view: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_a_image_show)
                view.visibility = View.VISIBLE
                val view1: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_b_image_show)
                view1.visibility = View.VISIBLE
                // START alone keeps the preview at the left edge. This layout's tiles are
                // full-height halves, so only the horizontal position needs resetting.
                layoutParams?.gravity = Gravity.START
                layoutParams?.topMargin = 0
            }
            4 -> {
                currentPhotographNumber = 0
                //取消之后,所有的位置信息要删除
                val view: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_three_a_image_show)
                view.visibility = View.VISIBLE
                val view1: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_three_b_image_show)
                view1.visibility = View.VISIBLE
                val view2: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_three_c_image_show)
                view2.visibility = View.VISIBLE
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            5 -> {
                currentPhotographNumber = 0
                //取消之后,所有的位置信息要删除
                val view: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_three_g_a_image_show)
                view.visibility = View.VISIBLE
                val view1: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_three_g_b_image_show)
                view1.visibility = View.VISIBLE
                val view2: ImageView = cameraView!!.findViewById(R.id.group_camera_number_left_and_right_three_g_c_image_show)
                view2.visibility = View.VISIBLE
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
                // Only type 5 also resets the size and reassigns the params, because its first
                // tile is full width at half height while the later tiles are half width. The
                // other branches change the shared object without reassigning it to the preview.
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height/2
                val previewView = findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams = layoutParams
            }
            6 -> {
                currentPhotographNumber = 0
                //取消之后,所有的位置信息要删除
                val view: ImageView = cameraView!!.findViewById(R.id.group_camera_number_eight_good_a_image_show)
                view.visibility = View.VISIBLE
                val view1: ImageView = cameraView!!.findViewById(R.id.group_camera_number_eight_good_b_image_show)
                view1.visibility = View.VISIBLE
                val view2: ImageView = cameraView!!.findViewById(R.id.group_camera_number_eight_good_c_image_show)
                view2.visibility = View.VISIBLE
                val view3: ImageView = cameraView!!.findViewById(R.id.group_camera_number_eight_good_d_image_show)
                view3.visibility = View.VISIBLE
                val view4: ImageView = cameraView!!.findViewById(R.id.group_camera_number_eight_good_e_image_show)
                view4.visibility = View.VISIBLE
                val view5: ImageView = cameraView!!.findViewById(R.id.group_camera_number_eight_good_f_image_show)
                view5.visibility = View.VISIBLE
                layoutParams?.gravity = Gravity.TOP or Gravity.START
                layoutParams?.topMargin = 0
            }
        }
    }

    /**
     * Window height from defaultDisplay.getMetrics, which can leave out system bars, unlike
     * getRealMetrics in startCamera. It is read fresh on each call, so it follows window changes.
     */
    private fun getScreenHeight(): Int {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    /**
     * Width counterpart of getScreenHeight. Every cameraSize the ratio button builds starts from
     * this value.
     */
    private fun getScreenWidth(): Int {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * Rebuilds the tile area for photographType: clears home_camera_frame_show, inflates that
     * type's layout, sizes each tile from cameraSize and shrinks the preview to one tile. For
     * example, type 6 with cameraSize 1080 by 1439 makes the preview and all six tiles 540 by 479,
     * since 1439/3 drops the remainder, so the tiles cover 1080 by 1437. A type outside 0 to 6
     * changes nothing and the old layout stays.
     */
    private fun initCameraView(){
        when (photographType) {
            0 -> {
                //移除所有子view
                val frameShow = findViewById<FrameLayout>(R.id.home_camera_frame_show)
                // Clearing first keeps a single tile layout in the frame, so lookups through
                // cameraView match the current type.
                frameShow.removeAllViews()
                //加入新的子view
                val layoutInflater: LayoutInflater = LayoutInflater.from(this)
                // Inflating with a null root drops the layout root's layout_ attributes. addView
                // then gives it the FrameLayout's default params.
                cameraView = layoutInflater.inflate(R.layout.group_camera_single, null)
                frameShow.addView(cameraView)
                //改变output的size
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height
                val previewView=findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams = layoutParams
                // Type 0 also sizes home_camera_image_show to the full frame, since the single
                // shot is shown there rather than in a tile.
                val view = findViewById<ImageView>(R.id.home_camera_image_show)
                val imageParams = view.layoutParams
                imageParams.width = cameraSize.width
                imageParams.height = cameraSize.height
                view.layoutParams = imageParams
            }
            1 -> {
                val frameShow = findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                //加入新的子view
                val layoutInflater: LayoutInflater = LayoutInflater.from(this)
                cameraView = layoutInflater.inflate(R.layout.group_camera_single, null)
                frameShow.addView(cameraView)
                //改变output的size
                layoutParams?.width = cameraSize.width
                // Two full-width rows. At 1080 by 1439, the preview and both tiles become 1080 by
                // 719.
                layoutParams?.height = cameraSize.height/2
                val previewView=findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams  = layoutParams
                // Tiles get LinearLayout params with the same size as the preview. The ?. lookups
                // skip any id missing from the inflated layout.
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_a_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height/2)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_b_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height/2)
            }
            2 -> {
                val frameShow = findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                //加入新的子view
                val layoutInflater: LayoutInflater = LayoutInflater.from(this)
                cameraView = layoutInflater.inflate(R.layout.group_camera_number_four, null)
                frameShow.addView(cameraView)
                //改变output的size
                layoutParams?.width = cameraSize.width/2
                layoutParams?.height = cameraSize.height/2
                val previewView=findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_four_group_a_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/2)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_four_group_b_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/2)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_four_group_c_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/2)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_four_group_d_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/2)
            }
            3 -> {
                val frameShow = findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                //加入新的子view
                val layoutInflater: LayoutInflater = LayoutInflater.from(this)
                cameraView = layoutInflater.inflate(R.layout.group_camera_number_left_and_right, null)
                frameShow.addView(cameraView)
                //改变output的size
                layoutParams?.width = cameraSize.width/2
                layoutParams?.height = cameraSize.height
                val previewView=findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_a_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_b_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height)
            }
            4 -> {
                val frameShow = findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                //加入新的子view
                val layoutInflater: LayoutInflater = LayoutInflater.from(this)
                cameraView = layoutInflater.inflate(R.layout.group_camera_number_left_and_right_three, null)
                frameShow.addView(cameraView)
                //改变output的size
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height/3
                val previewView=findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_a_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height/3)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_b_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height/3)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_c_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height/3)
            }
            5 -> {
                val frameShow = findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                //加入新的子view
                val layoutInflater: LayoutInflater = LayoutInflater.from(this)
                cameraView = layoutInflater.inflate(R.layout.group_camera_number_left_and_right_g_three, null)
                frameShow.addView(cameraView)
                //改变output的size
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height/2
                val previewView=findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_a_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width, cameraSize.height/2)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_b_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/2)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_c_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/2)
            }
            6 -> {
                val frameShow = findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                //加入新的子view
                val layoutInflater: LayoutInflater = LayoutInflater.from(this)
                cameraView = layoutInflater.inflate(R.layout.group_camera_number_eight_good, null)
                frameShow.addView(cameraView)
                //改变output的size
                layoutParams?.width = cameraSize.width/2
                layoutParams?.height = cameraSize.height/3
                val previewView=findViewById<PreviewView>(R.id.home_camera_previewView)
                previewView.layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_eight_good_a_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/3)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_eight_good_b_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/3)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_eight_good_c_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/3)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_eight_good_d_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/3)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_eight_good_e_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/3)
                cameraView?.findViewById<ImageView>(R.id.group_camera_number_eight_good_f_image_show)?.layoutParams =
                    LinearLayout.LayoutParams(cameraSize.width/2, cameraSize.height/3)
            }
        }
    }

    /**
     * Restores the idle camera after a countdown is cancelled by the button or by back. It shows
     * the top and side controls and the preview, and hides the chronometer, completion panel and
     * cancel button. The continuous-mode tip stays only while photographTimes is above 1, since
     * the burst setting survives the cancel. home_camera_preview_all follows isJigsawed as on the
     * other screens.
     */
    fun initContinuousModelView() {
        findViewById<ImageView>(R.id.home_camera_image_mine)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.home_camera_image_proportion)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch)?.visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.home_camera_left_all)?.visibility = View.VISIBLE
        findViewById<PreviewView>(R.id.home_camera_previewView)?.visibility = View.VISIBLE
        //彩色拍照中间显示计时器
        findViewById<TextView>(R.id.home_camera_chronometer)?.visibility = View.GONE
        if (isJigsawed) {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.home_camera_image_take_picture)?.visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.home_camera_complete_all)?.visibility = View.GONE
        if (photographTimes > 1) {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.home_camera_image_cancel)?.visibility = View.GONE
    }

    /**
     * Attaches the countdown callbacks to mTimer. It is called on each switch to 5 or 10 and
     * replaces the listener each time. One listener serves both burst lengths, since it holds no
     * count of its own.
     */
    private fun initCountDownTimerListener() {
        mTimer.setListener(object : CountDownTimer.OnCountTimer {
            override fun onTick(millisUntilFinished: Long) {
                // Only exact remaining times of 5000, 4000, 3000 and 2000 ms get a label, 3 down
                // to GO. Any other value, including a tick a few milliseconds off, blanks the
                // chronometer.
                when (millisUntilFinished.toInt()) {
                    5000 -> {
                        findViewById<TextView>(R.id.home_camera_chronometer)?.text = "3"
                    }
                    4000 -> {
                        findViewById<TextView>(R.id.home_camera_chronometer)?.text = "2"
                    }
                    3000 -> {
                        findViewById<TextView>(R.id.home_camera_chronometer)?.text = "1"
                    }
                    2000 -> {
                        findViewById<TextView>(R.id.home_camera_chronometer)?.text = "GO"
                    }
                    else -> {
                        findViewById<TextView>(R.id.home_camera_chronometer)?.text = ""
                    }
                }
            }

            // Hides the controls and preview and shows the chronometer at 5, 200 ms later on the
            // main thread. Because of that delay, it can overwrite a label that an early tick has
            // already written.
            override fun onStart() {
                //隐藏所有组件
                CoroutineScope(Dispatchers.Main).launch {
                    delay(200)
                    findViewById<ImageView>(R.id.home_camera_image_mine)?.visibility = View.GONE
                    findViewById<TextView>(R.id.home_camera_image_proportion)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.home_camera_image_switch)?.visibility = View.GONE

                    findViewById<LinearLayout>(R.id.home_camera_left_all)?.visibility = View.GONE
                    // The preview itself is hidden during the countdown, so only the chronometer
                    // and the cancel button remain in the middle.
                    findViewById<PreviewView>(R.id.home_camera_previewView)?.visibility = View.GONE
                    //彩色拍照中间显示计时器
                    findViewById<TextView>(R.id.home_camera_chronometer)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.home_camera_chronometer)?.text = "5"
                    if (isJigsawed) {
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.VISIBLE
                    }
                    findViewById<ImageView>(R.id.home_camera_image_take_picture)?.visibility = View.GONE

                    findViewById<RelativeLayout>(R.id.home_camera_complete_all)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.home_camera_image_cancel)?.visibility = View.VISIBLE
                }

            }

            // The end of the countdown starts the burst: photographTimes shots, one a second.
            override fun onFinish() {
                findViewById<ImageView>(R.id.home_camera_image_mine)?.visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_image_proportion)?.visibility = View.GONE
                findViewById<ImageView>(R.id.home_camera_image_switch)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.home_camera_left_all)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.home_camera_complete_all)?.visibility = View.GONE
                //彩色拍照中间显示计时器
                findViewById<TextView>(R.id.home_camera_chronometer)?.visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_chronometer)?.text = ""
                // Stays 2 while the burst runs, so back and cancel still treat it as a countdown
                // to stop.
                currentViewState = 2
                // Control passes to HomeCameraCountDownListener built around this activity, with
                // the chronometer already hidden and blank.
                HomeCameraCountDownListener(this@HomeCameraActivity).onFinish()
            }
        })
    }

    /**
     * Returns to the idle camera after a save, a retake or back from a result, 200 ms later on the
     * main thread. Unlike initContinuousModelView, it leaves the chronometer, cancel button and
     * continuous tip as they are.
     */
    private fun initHomeCameraView() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            findViewById<ImageView>(R.id.home_camera_image_mine)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.home_camera_image_proportion)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.home_camera_image_switch)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.home_camera_left_all)?.visibility = View.VISIBLE
            findViewById<PreviewView>(R.id.home_camera_previewView)?.visibility = View.VISIBLE
            if (isJigsawed) {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.home_camera_complete_all)?.visibility = View.GONE
            findViewById<ImageView>(R.id.home_camera_image_take_picture)?.visibility = View.VISIBLE
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_home_camera
    }

    /**
     * Builds the grid popup once. Its callback stores the chosen type, rebuilds the tiles with
     * initCameraView and puts the matching tiling icon on the palaces button. A type outside 1 to
     * 6 returns after initCameraView has already run, so the layout can change while the icon
     * stays.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initPopWindow() {
        jigsawPopup = WcPopup(this)
        jigsawPopup?.setCallBack(object : WcPopup.CallBack {
            override fun onClick(type: Int) {
                photographType = type
                initCameraView()
                val img = when (type) {
                    1 -> {
                        resources.getDrawable(R.mipmap.camera_tiling1_img, null)
                    }
                    2 -> {
                        resources.getDrawable(R.mipmap.camera_tiling2_img, null)
                    }
                    3 -> {
                        resources.getDrawable(R.mipmap.camera_tiling3_img, null)
                    }
                    4 -> {
                        resources.getDrawable(R.mipmap.camera_tiling4_img, null)
                    }
                    5 -> {
                        resources.getDrawable(R.mipmap.camera_tiling5_img, null)
                    }
                    6 -> {
                        resources.getDrawable(R.mipmap.camera_tiling6_img, null)
                    }
                    else -> {
                        return
                    }
                }
                // setCompoundDrawables draws nothing for a drawable without bounds, so its
                // intrinsic size is set first.
                img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_palaces)
                    ?.setCompoundDrawables(null, img, null, null)
            }
        })
    }

    override fun initData() {

    }

    /**
     * Saves on Android Q and later through MediaStore. It inserts an image row under DCIM/ plus
     * the app label, then streams the bitmap into it as JPEG at quality 100. The display name
     * comes from the current time in milliseconds, and mSaveName names only the folder. If insert
     * returns null, nothing is written and no error is reported.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveBitmapAndroidQ(context: Activity, mSaveName: String, bmp: Bitmap) {
        val storePath = "IMG_${System.currentTimeMillis()}" + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, storePath) //文件名
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg") //文件格式
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$mSaveName")
        // The internal volume is used only when external storage is not mounted.
        val external = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.INTERNAL_CONTENT_URI

        val resolver = context.contentResolver
        val insertUri = resolver.insert(external, values)
        var os: OutputStream?
        insertUri?.let {
            try {
                os = resolver.openOutputStream(it)
                // An IOException while opening or writing is printed and skipped, and the row
                // inserted above remains.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, os)
                os?.flush()
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Saves on releases before Q straight into the public DCIM folder named after the app label,
     * as PNG rather than the JPEG used on Q and later. The folder is created if needed, and if it
     * neither exists as a directory nor can be made, nothing is saved. createTempFile adds a
     * unique part after IMG_, so saves never replace each other. The file then goes to
     * MediaScannerConnectionUtils.refresh, and any IOException is dropped silently.
     */
    private fun saveBitmapBeforeAndroidQ(mSaveName: String, bitmap: Bitmap) {
        val fileStore = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}${File.separator}$mSaveName"
        val storePath = File(fileStore)
        if ((storePath.exists() && storePath.isDirectory) || storePath.mkdirs()) {
            try {
                val tmpFile = File.createTempFile("IMG_", ".png", storePath)
                val outputStream = FileOutputStream(tmpFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
                outputStream.close()
                MediaScannerConnectionUtils.refresh(applicationContext, tmpFile)
            } catch (e: IOException) {
            }
        }

    }

    /**
     * Saves what the user sees. It draws home_camera_image_all into a bitmap of the same size,
     * crops the rectangle of view, and writes the crop with the saver for the running Android
     * version. It then toasts, clears the tiles and returns to the idle camera. The crop uses
     * view.left and view.top, which are relative to view's parent, so view must sit in image_all
     * or in a parent at its origin.
     */
    private fun saveImage(uri: Uri?, view: View? = null) {
        val imageAll = findViewById<FrameLayout>(R.id.home_camera_image_all)
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1439 frame needs about 6.2 MB until it
        // is recycled below. image_all must be laid out, since createBitmap rejects a zero width
        // or height.
        val bitmap = Bitmap.createBitmap(imageAll.width, imageAll.height, Bitmap.Config.ARGB_8888) //创建一个和View宽高相同的空Bitmap
        val canvas = Canvas(bitmap)
        imageAll.draw(canvas)  //把View中的内容绘制到canvas上，也保存到了bitmap中

        // Throws if view is null or its rectangle extends past the drawn bitmap. The source is
        // mutable, so the crop is a new bitmap and recycling the source leaves it intact.
        val croppedBitmap = Bitmap.createBitmap(bitmap, view!!.left, view.top, view.width, view.height)
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        System.gc()

        if (croppedBitmap != null) { //如果已获得图片

            try {
                // The app label names the gallery folder on both paths. A failed lookup skips
                // saving, but the toast and reset below still run.
                val mSaveName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)) as String
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    saveBitmapBeforeAndroidQ(mSaveName, croppedBitmap)
                } else {
                    saveBitmapAndroidQ(this, mSaveName, croppedBitmap)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        ToastUtils.showShort("已保存到相册")
        cleanImageCache()
        initHomeCameraView()
    }

    /**
     * type == 1 retries the camera request; any other value hands off to PermissionUtil.goToSetting.
     * The second argument is the effect index, passed through.
     */
    private fun showCameraPermissionDialog(type:Int,index:Int,isShowVideo:Boolean) {
        wmPermissionsDialog = WcPermissionsTipDialog(this,1)
        wmPermissionsDialog?.setOnSelectButtonListener(object : WcPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (type==1){
                    checkAndRequestCameraPermission(index,isShowVideo)
                }else{
                    PermissionUtil.goToSetting(this@HomeCameraActivity)
                }
            }

        })
        wmPermissionsDialog!!.show()
    }

    /**
     * Storage counterpart of showCameraPermissionDialog. Type 1 retries
     * checkAndRequestStoragePermission, and any other type opens the app's settings through
     * PermissionUtil.goToSetting. index and isShowVideo are only passed through to the retry.
     */
    private fun showStoragePermissionDialog(type:Int,index:Int,isShowVideo:Boolean) {
        wmPermissionsDialog = WcPermissionsTipDialog(this,2)
        wmPermissionsDialog?.setOnSelectButtonListener(object : WcPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (type==1){
                    checkAndRequestStoragePermission(index,isShowVideo)
                }else{
                    PermissionUtil.goToSetting(this@HomeCameraActivity)
                }
            }

        })
        wmPermissionsDialog!!.show()
    }

    /** Initialize CameraX, and prepare to bind the camera use cases  */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        Log.e("startCamera","....")
        // getInstance returns a future, and the listener runs on the main executor once the
        // provider is ready, so views can be touched inside it. Each call rebuilds and rebinds
        // everything, which is how ratio changes, lens switches and onRestart take effect.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener(
            {
                try {
                    // If the future is interrupted or fails, the listener returns quietly and
                    // nothing new is bound.
                    cameraProvider = cameraProviderFuture.get()
                } catch (e: InterruptedException) {
                    return@addListener
                } catch (e: ExecutionException) {
                    return@addListener
                }

                // previewView.display is null until the view is attached. The first call comes
                // from initView's view.post, after attachment.
                val previewView = findViewById<PreviewView>(R.id.home_camera_previewView)
                val outMetrics = DisplayMetrics()
                // getRealMetrics reports the full display, including system bars.
                previewView.display.getRealMetrics(outMetrics)
                aspectRatio(outMetrics.widthPixels, outMetrics.heightPixels)

                // getDisplay.getRotation方法得到的是一个Surface.ROTATION_开头的常量
                val rotation = previewView.display.rotation

                // CameraProvider
                val provider = cameraProvider
                    ?: throw IllegalStateException("Camera initialization failed.")

                // Preview
                preview = Preview.Builder()
                    // Set initial target rotation
                    .setTargetRotation(rotation)
                    .setTargetResolution(cameraSize)
                    .build()

                // ImageCapture
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                    .setTargetRotation(rotation)
                    .setTargetResolution(cameraSize)
                    .build()

                // ImageAnalysis
                val imageAnalyzer = ImageAnalysis.Builder()
                    .setTargetResolution(cameraSize)
                    .setTargetRotation(rotation)
                    .build()
                // The analyzer only closes each frame. CameraX holds back new frames from an
                // analyzer until the current one is closed, so without this the analysis stream
                // would stall. It runs on cameraExecutor's single thread.
                imageAnalyzer.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { image -> image.close() })

                // Must unbind the use-cases before rebinding them
                provider.unbindAll()

                // The unbindAll just before lets this one call serve both a first start and every
                // rebind, since cameraSize and lensFacing are read fresh each time.
                // bindToLifecycle ties the three use cases to this activity's lifecycle. A
                // failure, such as a device without the selected lens, is only logged, and it
                // leaves nothing bound because everything was unbound first.
                try {
                    // A variable number of use-cases can be passed here -
                    // camera provides access to CameraControl & CameraInfo
                    provider.bindToLifecycle(
                        this, lensFacing, preview, imageCapture, imageAnalyzer
                    )

                    // Attach the viewfinder's surface provider to preview use case
                    preview?.setSurfaceProvider(previewView.surfaceProvider)
                } catch (e: Exception) {
                    Log.e("ComicCameraActivity", "Failed to bind use cases", e)
                }
            }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Takes one shot. It picks the mirror flag, creates a JPEG file in externalCacheDir named by
     * the time to the millisecond, and hands it to TakePictureCallback on cameraExecutor. It
     * returns without a shot when the cache dir is missing or the file does not exist after
     * creation. It throws IllegalStateException if imageCapture is not yet bound.
     */
    private fun takePicture() {
        // 保证相机可用
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        // 镜像翻转
        var isImgCorrect =
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) SPUtils.getInstance()
                .getBoolean("camera_mirror", true) else SPUtils.getInstance().getBoolean("camera_mirror", false)
        // The preference default depends on the lens, and the result is inverted. With
        // camera_mirror unset, the back camera reads true, becomes false and is not flipped, while
        // the front camera reads false, becomes true and is flipped horizontally. Setting the
        // preference to true flips neither lens; false flips both.
        isImgCorrect = !isImgCorrect
        // 这里设置自拍模式
        val metadata = ImageCapture.Metadata()
        // Applied when CameraX writes the file, so the flip is baked into the saved image.
        metadata.isReversedHorizontal = isImgCorrect
        // 文件路径
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        // externalCacheDir can be null when shared storage is unavailable, and the shot is skipped
        // then.
        val dir = externalCacheDir
        if (dir == null || !dir.exists() || !dir.isDirectory) {
            return
        }
        val root = dir.absolutePath
        // 文件名
        val fileName = String.format("/%s.jpg", sdf.format(System.currentTimeMillis()))
        val photoFile = File(root + fileName)
        // createNewFile returns false when the name already exists. The exists check below accepts
        // that case, and the capture writes over that file.
        photoFile.createNewFile()
        if (!photoFile.exists()) {
            return
        }

        // The file output route lets CameraX write and close the file itself before the callback
        // sees it.
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // 创建拍照监听
        val imageSavedCallback = object : ImageCapture.OnImageSavedCallback {
            // 当图像捕获成功时触发的回调，并将捕获的图片推送到适配器
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                var savedUri: Uri? = output.savedUri
                if (savedUri == null) {
                    Log.i("savedUri==", "return the filePath of the file.")
                    savedUri = Uri.fromFile(photoFile)
                }
                this@HomeCameraActivity.savedUri = savedUri
                runOnUiThread {
                    when (photographType) {
                        0 -> {
                            findViewById<ImageView>(R.id.home_camera_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                            findViewById<View>(R.id.home_camera_image_show)?.visibility = View.VISIBLE
                            currentViewState = 3
                        }
                        1 -> {
                            try {
                                currentPhotographNumber++
                                //获取到当前位置信息
                                when (currentPhotographNumber) {
                                    1 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    2 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                        mTimer.cancel()
                                        currentViewState = 3
                                    }
                                }
                            } catch (e: RuntimeException) {
                                mTimer.cancel()
                            }
                        }
                        2 -> {
                            try {
                                currentPhotographNumber++
                                //获取到当前位置信息
                                when (currentPhotographNumber) {
                                    1 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    2 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    3 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    4 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_d_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                        mTimer.cancel()
                                        currentViewState = 3
                                    }
                                }
                            } catch (e: RuntimeException) {
                                mTimer.cancel()
                            }
                        }
                        3 -> {
                            try {
                                currentPhotographNumber++
                                //获取到当前位置信息
                                when (currentPhotographNumber) {
                                    1 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    2 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                        mTimer.cancel()
                                        currentViewState = 3
                                    }
                                }
                            } catch (e: RuntimeException) {
                                mTimer.cancel()
                            }
                        }
                        4 -> {
                            try {
                                currentPhotographNumber++
                                //获取到当前位置信息
                                when (currentPhotographNumber) {
                                    1 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    2 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    3 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                        mTimer.cancel()
                                        currentViewState = 3
                                    }
                                }
                            } catch (e: RuntimeException) {
                                mTimer.cancel()
                            }
                        }
                        5 -> {
                            try {
                                currentPhotographNumber++
                                //获取到当前位置信息
                                when (currentPhotographNumber) {
                                    1 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    2 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    3 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                        mTimer.cancel()
                                        currentViewState = 3
                                    }
                                }
                            } catch (e: RuntimeException) {
                                mTimer.cancel()
                            }
                        }
                        6 -> {
                            try {
                                currentPhotographNumber++
                                //获取到当前位置信息
                                when (currentPhotographNumber) {
                                    1 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    2 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    3 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    4 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_d_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    5 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_e_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                    }
                                    6 -> {
                                        cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_f_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                        mTimer.cancel()
                                        currentViewState = 3
                                    }
                                }
                            } catch (e: RuntimeException) {
                                mTimer.cancel()
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onError(exception: ImageCaptureException) {
                // 当图像捕获过程中触发错误时回调
                Log.e("ComicCameraActivity", "Use case binding failed", exception)
            }
        }
        // 拍摄,并保存在前面我们创建好的文件中
        imageCapture.takePicture(outputOptions, cameraExecutor, TakePictureCallback(this, photoFile))
    }

    /**
     * Burst capture: saves shot pos (counted from 0) into the app folder, where
     * TakePictureAndSaveImageCallback shows it and has it indexed.
     */
    fun takePictureAndSaveImage(pos:Int) {
        // 保证相机可用
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        // 镜像翻转
        var isImgCorrect =
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) SPUtils.getInstance()
                .getBoolean("camera_mirror", true) else SPUtils.getInstance().getBoolean("camera_mirror", false)
        // Same mirror rule as in takePicture: the lens picks the preference default, and the value
        // is then inverted.
        isImgCorrect = !isImgCorrect

        // Creates the app folder on demand. The mkdirs result is not checked, so a failure
        // surfaces only when CameraX cannot open the file.
        if (!File(outputDirectory).exists()) File(outputDirectory).mkdirs()
        // Named by the millisecond with a .png suffix, while CameraX's file output writes JPEG
        // data whatever the suffix.
        val photoFile = File(outputDirectory, System.currentTimeMillis().toString() + ".png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).apply {
            // The mirror flag reaches the saved image through the capture metadata, as in
            // takePicture.
            setMetadata(ImageCapture.Metadata().apply { isReversedHorizontal = isImgCorrect })
        }.build()

        // 创建拍照监听
        val imageSavedCallback = object : ImageCapture.OnImageSavedCallback {
            // 当图像捕获成功时触发的回调，并将捕获的图片推送到适配器
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                runOnUiThread {
                    when (photographType) {
                        0 -> {
                            findViewById<ImageView>(R.id.home_camera_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                        }
                        1 -> {
                            // Here pos is a zero-based tile index (0 → tile a), unlike the
                            // one-based counter in takePicture. A pos with no branch leaves every
                            // tile untouched but still reaches the completion check below.
                            when (pos) {
                                0 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                1 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                else -> {
                                }
                            }
                        }
                        2 -> {
                            when (pos) {
                                0 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                1 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                2 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                3 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_four_group_d_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                            }
                        }
                        3 -> {
                            when (pos) {
                                0 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                1 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                            }
                        }
                        4 -> {
                            when (pos) {
                                0 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                1 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                2 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                            }
                        }
                        5 -> {
                            when (pos) {
                                0 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                1 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                2 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_left_and_right_three_g_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                            }
                        }
                        6 -> {
                            when (pos) {
                                0 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_a_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                1 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_b_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                2 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_c_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                3 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_d_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                4 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_e_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                                5 -> {
                                    cameraView!!.findViewById<ImageView>(R.id.group_camera_number_eight_good_f_image_show).setImageBitmap(BitmapFactory.decodeFile(photoFile.absolutePath))
                                }
                            }
                        }
                        else -> {
                        }
                    }
                    var isSingle = false
                    var isGridDone = false
                    if (photographType != 0) {
                        isGridDone = currentPhotographNumber == photographType - 1
                    } else {
                        isSingle = true
                    }
                    if (isSingle || isGridDone) {//所有照片处理完成，显示完成窗口
                        currentViewState = 1
                        findViewById<RelativeLayout>(R.id.home_camera_complete_all)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_cancel)?.visibility = View.GONE
                    }
                }
            }

            override fun onError(exception: ImageCaptureException) {
                // 当图像捕获过程中触发错误时回调
                Log.e("ComicCameraActivity", "Use case binding failed", exception)
            }
        }
        // 拍摄,并保存在前面我们创建好的文件中
        imageCapture.takePicture(outputOptions, cameraExecutor, TakePictureAndSaveImageCallback(this, photoFile, pos))
    }

    override fun initView(savedInstanceState: Bundle?) {
        val llBg = findViewById<LinearLayout>(R.id.home_camera_ll_bg)
        //获取手机状态栏的高度
        StatusBarUtil.setPaddingSmart(this, llBg)
        // Read from the launching intent. Missing extras default to false and 1.
        isTake = intent.getBooleanExtra("isTake", false)
        intentType = intent.getIntExtra("type", 1)
        // The window width fixes the frame width. The height is width times ratio3To4, which sits just
        // under 4/3. So a 1080 px width gives (1439.99999996).toInt() = 1439, not 1440. Every
        // later height check recomputes this same expression, so the values still match exactly.
        cameraSize = Size(getScreenWidth(), (ratio3To4 * getScreenWidth()).toInt())

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()
        val view = findViewById<PreviewView>(R.id.home_camera_previewView)
        // A null handler delivers callbacks on the calling thread's looper, which is the main
        // thread here. onDestroy unregisters the listener.
        displayManager.registerDisplayListener(displayListener,null)

        // Wait for the views to be properly laid out
        view.post(){
            // post runs after the preview is attached, so display is non-null here. Recording its
            // id lets the display listener match later rotation changes.
            displayId = view.display.displayId
            // Only the first launch asks. With no isFirstHomeCamera entry, the camera permission
            // is requested and the marker is stored right away, before the user answers. Later
            // launches call startCamera directly without asking.
            if (MmkvUtil.getString("isFirstHomeCamera") == null) {
                checkAndRequestCameraPermission(0, true)
                MmkvUtil.set("isFirstHomeCamera", "isFirstHomeCamera")
            } else {
                startCamera()
            }
        }

        Thread(AuthRunnable).start()
        // The popup must exist before the palaces button can show it.
        initPopWindow()
        // Must come before initCameraView, whose resizing goes through this object. Keeping the
        // same instance lets every later edit reach the preview.
        layoutParams = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams
        // Builds the tile layout for the starting photographType, which is 0 unless already set.
        initCameraView()
        /**
        跳到设置页面
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_mine), object : RxUtils.OnEvent {
            // Logs the setting event with MobclickAgent, then opens SettingActivity.
            override fun onEventClick() {
                MobclickAgent.onEvent(this@HomeCameraActivity, "setting")
                startActivity(Intent(this@HomeCameraActivity, SettingActivity::class.java))
            }
        })
        //选择截图大小
        RxUtils.doubleClick(findViewById<TextView>(R.id.home_camera_image_proportion), 100L, object : RxUtils.OnEvent{
            // Each press steps 3:4, 1:1, 9:16, full window height, then back to 3:4, recognising
            // the current step by comparing cameraSize.height with each recomputed target. For
            // example, at width 1080 on a 2400-pixel-high window, 1439 becomes 1080, then 1919,
            // then 2400, then 1439 again. Without the camera permission, the press only asks for
            // it.
            override fun onEventClick() {
                //获取权限
                if (RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.CAMERA)) {
                    if (cameraSize.height==(ratio3To4 * getScreenWidth()).toInt()){
                        //切换为1：1
                        cameraSize = Size(getScreenWidth(), getScreenWidth())
                        findViewById<TextView>(R.id.home_camera_image_proportion)?.text ="1:1"
                        findViewById<TextView>(R.id.home_camera_image_Lengths)?.setTextColor(resources.getColor(R.color.black67))
                    } else if (cameraSize.height==getScreenWidth()){
                        cameraSize = Size(getScreenWidth(), (ratio9To16 * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion)?.text ="9:16"
                        findViewById<TextView>(R.id.home_camera_image_Lengths)?.setTextColor(resources.getColor(R.color.black67))
                    } else if (cameraSize.height==(ratio9To16 * getScreenWidth()).toInt()){
                        cameraSize = Size(getScreenWidth(), getScreenHeight())
                        findViewById<TextView>(R.id.home_camera_image_proportion)?.text ="full"
                        // The full-height step turns the Lengths label white, while the other
                        // steps use black67.
                        findViewById<TextView>(R.id.home_camera_image_Lengths)?.setTextColor(resources.getColor(R.color.white))
                    } else {
                        cameraSize = Size(getScreenWidth(), (ratio3To4 * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion)?.text ="3:4"
                        findViewById<TextView>(R.id.home_camera_image_Lengths)?.setTextColor(resources.getColor(R.color.black67))
                    }
                    // startCamera rebinds asynchronously with the new target resolution, while
                    // initCameraView resizes the preview and tiles at once.
                    startCamera()
                    initCameraView()
                } else {
                    //用户未作出选择
                    checkAndRequestCameraPermission(0, true)
                }
            }
        })
        /**
        切换前后置摄像头
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_switch), object : RxUtils.OnEvent {
            // Switching lenses needs the camera permission. Without it, the press only asks for
            // it.
            override fun onEventClick() {
                //获取权限
                if (RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.CAMERA)) {
                    toggleCamera()
                } else {
                    //用户未作出选择
                    checkAndRequestCameraPermission(0, true)
                }
            }
        })
        //拼图
        RxUtils.doubleClick(findViewById<TextView>(R.id.home_camera_image_jigsaw), 500L, object : RxUtils.OnEvent {
            // Toggles grid mode. Either way continuous shooting is reset to 1 and its tip cleared,
            // so grid mode always starts with single shots. Turning it on starts at type 1 with
            // the tiling1 icon, hides the continuous button and preview_all, and shows the palaces
            // button and the return arrow. Turning it off restores type 0 and reverses each of
            // those.
            override fun onEventClick() {
                //获取权限
                if (RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.CAMERA)) {
                    //点击拼图
                    isJigsawed = !isJigsawed
                    photographTimes = 1//拍摄的是几张,一连几张之类的
                    //去除连拍选项
                    val img = resources.getDrawable(R.mipmap.camera_continuous_img, null)
                    img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                    findViewById<TextView>(R.id.home_camera_image_continuous)?.setCompoundDrawables(null, img, null, null)
                    findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
                    findViewById<TextView>(R.id.home_camera_tip_continuous_model)?.text = ""
                    if (isJigsawed) {
                        //开启拼图
                        photographType = 1
                        val img1 = resources.getDrawable(R.mipmap.camera_jigsaw_true_img, null)
                        img1.setBounds(0, 0, img1.minimumWidth, img1.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_jigsaw)?.setCompoundDrawables(null, img1, null, null)
                        //变成拼图数字选择
                        findViewById<TextView>(R.id.home_camera_image_continuous)?.visibility = View.GONE
                        val img2 = resources.getDrawable(R.mipmap.camera_tiling1_img, null)
                        img2.setBounds(0, 0, img2.minimumWidth, img2.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces)?.setCompoundDrawables(null, img2, null, null)
                        findViewById<TextView>(R.id.home_camera_image_palaces)?.visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_jigsaw_return)?.visibility = View.VISIBLE
                    } else {
                        //关闭拼图,变成单拍
                        photographType = 0
                        val img1 = resources.getDrawable(R.mipmap.camera_tiling1_img, null)
                        img1.setBounds(0, 0, img1.minimumWidth, img1.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_jigsaw)?.setCompoundDrawables(null, img1, null, null)
                        //变成连拍
                        findViewById<TextView>(R.id.home_camera_image_continuous)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.home_camera_image_palaces)?.visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_jigsaw_return)?.visibility = View.GONE
                    }
                    // Rebuilds the tile layout for the new photographType.
                    initCameraView()
                } else {
                    //用户未作出选择
                    checkAndRequestCameraPermission(0, true)
                }
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_jigsaw_return), object : RxUtils.OnEvent {
            // Leaves grid mode with the same steps as the jigsaw button's off branch, but without
            // a permission check. The arrow is visible only while grid mode is on, so the toggle
            // always lands on false.
            override fun onEventClick() {
                //点击退出拼图模式
                isJigsawed = !isJigsawed
                photographTimes = 1//拍摄的是几张,一连几张之类的
                //去除连拍选项
                val img = resources.getDrawable(R.mipmap.camera_continuous_img, null)
                img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous)?.setCompoundDrawables(null, img, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model)?.text = ""

                //关闭拼图,变成单拍
                photographType = 0
                val img1 = resources.getDrawable(R.mipmap.camera_tiling1_img, null)
                img1.setBounds(0, 0, img1.minimumWidth, img1.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_jigsaw)?.setCompoundDrawables(null, img1, null, null)
                //变成连拍
                findViewById<TextView>(R.id.home_camera_image_continuous)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.home_camera_image_palaces)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_jigsaw_return)?.visibility = View.GONE

                initCameraView()
            }
        })
        /**
        九宫格
         */
        RxUtils.doubleClick(findViewById<TextView>(R.id.home_camera_image_palaces), object : RxUtils.OnEvent {
            // Opens the grid popup under the palaces button and marks the current photographType
            // as chosen.
            override fun onEventClick() {
                if (jigsawPopup != null) {
                    jigsawPopup?.showPopupWindow(findViewById<TextView>(R.id.home_camera_image_palaces))
                    jigsawPopup?.setDefaultCheck(photographType)
                }
            }
        })
        /**
        拍摄按钮
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_take_picture), 1000L, object : RxUtils.OnEvent {
            override fun onEventClick() {
                //获取权限
                if (RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.CAMERA)) {
                    // A single shot (photographTimes 1) captures at once, in grid mode or not. 5
                    // or 10 instead hides the controls, shows cancel and starts the countdown, and
                    // its onFinish starts the burst.
                    if (photographTimes == 1) {
                        //无论是否拼图,都是单拍
                        takePicture()
                    } else {
                        // State 2 lets back and cancel stop the countdown.
                        currentViewState = 2
                        findViewById<ImageView>(R.id.home_camera_image_mine)?.visibility = View.GONE
                        findViewById<TextView>(R.id.home_camera_image_proportion)?.visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch)?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.home_camera_left_all)?.visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.GONE
                        //变成取消倒计时
                        findViewById<ImageView>(R.id.home_camera_image_take_picture)?.visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.home_camera_complete_all)?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_cancel)?.visibility = View.VISIBLE
                        // The listener was attached when photographTimes became 5 or 10.
                        mTimer.start()
                    }
                } else {
                    //用户未作出选择
                    checkAndRequestCameraPermission(0, true)
                }
            }
        })
        /**
        取消倒计时
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_cancel), object : RxUtils.OnEvent {
            // Stops the timer and any job, blanks the chronometer and clears the tiles, then
            // restores the idle screen 1200 ms later. currentViewState becomes 0 at once, before
            // that coroutine resumes, so a back press in the meantime takes the exit path.
            override fun onEventClick() {
                mTimer.cancel()
                job?.cancel()
                CoroutineScope(Dispatchers.Main).launch {
                    findViewById<TextView>(R.id.home_camera_chronometer)?.text = ""
                    //清除之前拍的照片
                    cleanImageCache()
                    //变成初始状态
                    delay(1200)
                    initContinuousModelView()
                }
                currentViewState = 0
            }
        })

        /**
        连拍模式选择
         */
        RxUtils.doubleClick(findViewById<TextView>(R.id.home_camera_image_continuous), 500L, object : RxUtils.OnEvent {
            // Needs both storage permissions, unlike the other mode buttons. Cycles
            // photographTimes 1, 5, 10, then back to 1, updating the icon and tip. Moving to 5 or
            // 10 reattaches the countdown listener. Any other value matches no branch and stays as
            // it is.
            override fun onEventClick() {
                //获取权限
                if (RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    when (photographTimes) {
                        1 -> {
                            photographTimes = 5
                            initCountDownTimerListener()
                            val img = resources.getDrawable(R.mipmap.camera_continuous2_img, null)
                            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_continuous)?.setCompoundDrawables(null, img, null, null)
                            findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.home_camera_tip_continuous_model)?.text = "5张连拍模式"
                        }
                        5 -> {
                            photographTimes = 10
                            initCountDownTimerListener()
                            val img = resources.getDrawable(R.mipmap.camera_continuous3_img, null)
                            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_continuous)?.setCompoundDrawables(null, img, null, null)
                            findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.home_camera_tip_continuous_model)?.text = "10张连拍模式"
                        }
                        10 -> {
                            photographTimes = 1
                            val img = resources.getDrawable(R.mipmap.camera_continuous_img, null)
                            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_continuous)?.setCompoundDrawables(null, img, null, null)
                            findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
                            findViewById<TextView>(R.id.home_camera_tip_continuous_model)?.text = ""
                        }
                    }
                } else {
                    //用户未作出选择
                    checkAndRequestStoragePermission(0, true)
                }
            }
        })
        /**
        关闭连拍模式提示,并且设置为取消模式
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_tip_close), object : RxUtils.OnEvent {
            // Drops back to single shots. The listener stays on mTimer, but the shutter does not
            // start the timer while photographTimes is 1.
            override fun onEventClick() {
                photographTimes = 1
                val img = resources.getDrawable(R.mipmap.camera_continuous_img, null)
                img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous)?.setCompoundDrawables(null, img, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model)?.text = ""
            }
        })
        /**
        重新拍摄
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_return), object : RxUtils.OnEvent {
            // Retake clears the tiles and returns to the idle camera without saving.
            override fun onEventClick() {
                //清除之前拍的照片
                cleanImageCache()
                //变成初始状态
                initHomeCameraView()
            }
        })
        /**
        保存一个图片
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_upload), object : RxUtils.OnEvent {
            // Needs both storage permissions. Each grid type passes the background container of
            // its layout, so saveImage crops exactly the composed grid, while type 0 passes the
            // single result image. The elvis throws a NullPointerException when cameraView or that
            // container is missing.
            override fun onEventClick() {
                //获取权限
                if (RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    RxPermissions(this@HomeCameraActivity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    when (photographType) {
                        0 -> {
                            // findViewById may return null here, and saveImage's view!! rejects
                            // that.
                            saveImage(uri = savedUri , view = findViewById(R.id.home_camera_image_show))
                        }
                        1 -> {
                            saveImage(uri = savedUri , view = cameraView?.findViewById<LinearLayout>(R.id.group_camera_number_a_bg) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.LinearLayout"))
                        }
                        2 -> {
                            saveImage(uri = savedUri , view = cameraView?.findViewById<LinearLayout>(R.id.group_camera_number_four_group_bg) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.LinearLayout"))
                        }
                        3 -> {
                            saveImage(uri = savedUri , view = cameraView?.findViewById<LinearLayout>(R.id.group_camera_number_left_and_right_bg) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.LinearLayout"))
                        }
                        4 -> {
                            saveImage(uri = savedUri , view = cameraView?.findViewById<LinearLayout>(R.id.group_camera_number_left_and_right_three_bg) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.LinearLayout"))
                        }
                        5 -> {
                            saveImage(uri = savedUri , view = cameraView?.findViewById<LinearLayout>(R.id.group_camera_number_left_and_right_three_g_ll_bg) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.LinearLayout"))
                        }
                        6 -> {
                            saveImage(uri = savedUri , view = cameraView?.findViewById<LinearLayout>(R.id.group_camera_number_eight_good_bg) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.LinearLayout"))
                        }
                        else -> {
                        }
                    }
                } else {
                    //用户未作出选择
                    checkAndRequestStoragePermission(0, true)
                }
            }
        })

        /**
        前往照片编辑页面
         */
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_rxmh), object : RxUtils.OnEvent {
            // Each effect button logs its own analytics key, sets pos to a fixed index from 1 to 5
            // and passes it to showPopup.
            override fun onEventClick() {
                MobclickAgent.onEvent(this@HomeCameraActivity, "rwmh")
                pos = 1
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_hbtx), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@HomeCameraActivity, "hbss")
                pos = 2
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_txzq), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@HomeCameraActivity, "txzq")
                pos = 3
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_fgzh), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@HomeCameraActivity, "fgzh")
                pos = 4
                showPopup(pos)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.home_camera_image_txqw), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@HomeCameraActivity, "txqw")
                pos = 5
                showPopup(pos)
            }
        })
        /**
        跳转到选择图片页面
         */
        RxUtils.doubleClick(findViewById<TextView>(R.id.home_camera_image_Lengths), object : RxUtils.OnEvent {
            // Opens ChoosePictureActivity with no extras.
            override fun onEventClick() {
                val intent = Intent(this@HomeCameraActivity, ChoosePictureActivity::class.java)
                startActivity(intent)

            }
        })

    }

    /**
     * States 1 and 3 return to the idle camera. State 2 stops the countdown, clears the tiles and
     * restores the idle screen after 1200 ms, like the cancel button except that the chronometer
     * text is not blanked. Any other state uses a double-press exit: presses 1500 ms apart finish
     * the activity, while presses 2500 ms apart show the toast twice. super.onBackPressed is never
     * called.
     */
    override fun onBackPressed() {
        when (currentViewState) {
            1 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
            }
            2 -> {
                mTimer.cancel()
                job?.cancel()
                CoroutineScope(Dispatchers.Main).launch {
                    cleanImageCache()
                    //变成初始状态
                    delay(1200)
                    initContinuousModelView()
                }
                currentViewState = 0
            }
            3 -> {
                cleanImageCache()
                initHomeCameraView()
                currentViewState = 0
            }
            else -> {
                val secondTime = System.currentTimeMillis()
                // The comparison is strictly greater, so a second press exactly 2000 ms later
                // still finishes.
                if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2000毫秒，则不退出
                    Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
                    firstTime = secondTime //更新firstTime
                }else{
                    finish()
                }
            }
        }
    }

    /**
     * Releases what initView and onStart set up: the executor, the display listener, the
     * orientation listener and the countdown. shutdown lets queued analyzer or capture tasks
     * finish instead of interrupting them.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationEventListener.disable()
        mTimer.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // Rebinds the camera when the activity comes back after being stopped. onStart, called
        // next, re-enables the orientation listener.
        startCamera()
    }

    override fun onStart() {
        super.onStart()
        // Enabled here on every start; onDestroy disables it.
        orientationEventListener.enable()
    }

    /**
     * Helper function used to inflate and open wmUseSpecialEffectDialog
     */
    fun showPopup(pos:Int) {

        //判断解锁时间
        val last = MmkvUtil.getLong("home_func_unlock_time")
        // When DateUtil.isToday finds the stored unlock time falls today, the effect flow runs
        // directly with isShowVideo false. Otherwise the dialog offers sure, which stores the
        // current time as the unlock time and proceeds with true, and tryIt, which proceeds with
        // false and stores nothing.
        if (DateUtil.isToday(Date(last))) {
            checkAndRequestPermission(pos, false)
        } else {
            wmUseSpecialEffectDialog = WcUseSpecialEffectDialog(this, pos, true, false)
            wmUseSpecialEffectDialog?.setOnSelectButtonListener(object : WcUseSpecialEffectDialog.OnSelectQuitListener {
                override fun sure() {
                    MmkvUtil.set("home_func_unlock_time", System.currentTimeMillis())
                    checkAndRequestPermission(pos, true)
                }

                override fun tryIt() {
                    checkAndRequestPermission(pos, false)
                }
            })
            wmUseSpecialEffectDialog!!.show()
        }
    }

    /** Switches between the front and back cameras */
    fun toggleCamera() {
        // Any selector other than DEFAULT_BACK_CAMERA counts as front, so the first toggle from
        // the initial front camera goes to the back camera.
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Re-bind use cases to update selected camera
        startCamera()
    }

    companion object {
        /**
         * Exact ratios used only by aspectRatio, unlike the truncated ratio3To4 and ratio9To16
         * fields used for sizing.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
    }

}
