/*
 * Drives HomeCameraActivity through permission prompts and their tip dialogs, single shots,
 * two-tile grid shots, burst mode with its countdown, the aspect ratio, the lens switch, back
 * presses and the mirror setting. Shots show the two-colour FRONT_SCENE or BACK_SCENE. Each saved
 * image is checked by sampling pixels in its halves or quarters, which shows which lens took it
 * and whether it was mirrored. shoot waits for the complete panel, saveAndReadAlbum saves and
 * reads back the only album image, and burstFiles and scanRequests show what the burst wrote to
 * disk and which media scans it requested.
 */
package com.wx.camera.coloronly

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.camera.core.ImageCapture.Companion.BACK_SCENE
import androidx.camera.core.ImageCapture.Companion.FRONT_SCENE
import androidx.camera.view.PreviewView
import com.wx.camera.coloronly.dialogutils.WcPermissionsTipDialog
import com.wx.camera.coloronly.ui.camera.HomeCameraActivity
import com.wx.camera.coloronly.ui.mine.SettingActivity
import com.wx.camera.coloronly.util.SPUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class HomeCameraTest : AppTest() {
    /**
     * Compared with assertArrayEquals, so the request must ask for these two permissions in this
     * order.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** A single shot: waits for the complete panel with the shot in it. */
    private fun shoot(activity: HomeCameraActivity) {
        click(activity, R.id.home_camera_image_take_picture)
        idleUntil("the shot") {
            visible(activity, R.id.home_camera_complete_all) &&
                activity.findViewById<ImageView>(R.id.home_camera_image_show).drawable != null
        }
    }

    /**
     * single() fails the test unless the save left exactly one image in the album.
     */
    private fun saveAndReadAlbum(activity: HomeCameraActivity) = run {
        click(activity, R.id.home_camera_image_upload)
        idleFor(300)
        albumImages().single()
    }

    /** Left and right halves of the saved image. */
    private fun assertHalves(left: Int, right: Int, image: android.graphics.Bitmap) {
        // Sampling at the quarter points of the middle row keeps each sample well inside its half.
        assertColor(left, image.getPixel(image.width / 4, image.height / 2))
        assertColor(right, image.getPixel(image.width * 3 / 4, image.height / 2))
    }

    @Test
    fun firstStartDenialShowsCameraTipThatAsksAgainOrOpensSettings() {
        val activity = startHome(grantCamera = false)
        // With the rationale flag set, the denial shows a tip whose confirm asks for the camera
        // again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        answerPermissions(activity, false)
        val tip = ShadowDialog.getLatestDialog() as WcPermissionsTipDialog
        assertEquals(app.getString(R.string.permission_camera), tip.findViewById<TextView>(R.id.permissions_tip_text).text.toString())
        // The first request's code is kept so that the request made from the tip can be told apart
        // from it.
        val firstRequest = shadowOf(activity).lastRequestedPermission.requestCode
        tip.findViewById<TextView>(R.id.permissions_tip_sure).performClick()
        idleFor(10)
        assertFalse(tip.isShowing)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestCode != firstRequest)
        answerPermissions(activity, true)
        idleUntil("the camera bound") { activity.imageCapture?.boundCamera != null }

        // "Don't ask again": the tip's confirm opens the app's page in system settings.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // Camera denied with no rationale to show is the case where the tip's confirm goes to
        // system settings instead of asking again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        // Switching the lens needs the camera, so with the permission gone it asks again.
        click(activity, R.id.home_camera_image_switch)
        answerPermissions(activity, false)
        (ShadowDialog.getLatestDialog() as WcPermissionsTipDialog).findViewById<TextView>(R.id.permissions_tip_sure).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Later starts bind the camera without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val later = Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get()
        idleUntil("the camera bound") { later.imageCapture?.boundCamera != null }
        // A null lastRequestedPermission shows that the later start made no request at all.
        assertNull(shadowOf(later).lastRequestedPermission)
    }

    @Test
    fun singleShotShowsRetakeAndSaveAndSavesTheShotToTheAlbum() {
        val activity = startHome()
        shoot(activity)
        assertTrue(visible(activity, R.id.home_camera_image_return))
        assertTrue(visible(activity, R.id.home_camera_image_upload))
        assertFalse(visible(activity, R.id.home_camera_previewView))
        grantStorage()
        val saved = saveAndReadAlbum(activity)
        assertEquals(activity.cameraSize.width, saved.width)
        assertEquals(activity.cameraSize.height, saved.height)
        // The front camera's shot is mirrored by default.
        assertHalves(FRONT_SCENE[1], FRONT_SCENE[0], saved)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        idleFor(300)
        // After the save, the complete panel hides only after a delay, hence the idle before this
        // check.
        assertFalse(visible(activity, R.id.home_camera_complete_all))
    }

    @Test
    fun saveWithoutStorageAsksForItAndTheDenialTipAsksForStorageAgain() {
        val activity = startHome()
        shoot(activity)
        click(activity, R.id.home_camera_image_upload)
        assertArrayEquals(storage, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // A rationale for storage makes the denial show the storage tip, whose confirm must repeat
        // the same two-permission request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        answerPermissions(activity, false)
        val tip = ShadowDialog.getLatestDialog() as WcPermissionsTipDialog
        assertEquals(app.getString(R.string.permission_storage), tip.findViewById<TextView>(R.id.permissions_tip_text).text.toString())
        tip.findViewById<TextView>(R.id.permissions_tip_sure).performClick()
        assertArrayEquals(storage, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        answerPermissions(activity, true)
        idleFor(1000)
        saveAndReadAlbum(activity)
    }

    @Test
    fun retakeClearsTheShotAndShowsTheIdleControls() {
        val activity = startHome()
        shoot(activity)
        click(activity, R.id.home_camera_image_return)
        idleFor(300)
        assertFalse(visible(activity, R.id.home_camera_complete_all))
        assertTrue(visible(activity, R.id.home_camera_image_take_picture))
        assertTrue(visible(activity, R.id.home_camera_previewView))
        assertTrue(visible(activity, R.id.home_camera_image_mine))
    }

    @Test
    fun gridChosenInThePopupFillsEachTileAndSavesTheWholeGrid() {
        val activity = startHome()
        click(activity, R.id.home_camera_image_jigsaw)
        // Grid mode shows the palaces button and hides preview_all.
        assertTrue(visible(activity, R.id.home_camera_image_palaces))
        assertFalse(visible(activity, R.id.home_camera_preview_all))
        click(activity, R.id.home_camera_image_palaces)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<TextView>(R.id.popup_jigsaw_three).performClick()
        // Picking this popup item closes the popup and sets up the left and right tiles found
        // below.
        assertFalse(popup.isShowing)
        val left = activity.findViewById<ImageView>(R.id.group_camera_number_left_and_right_a_image_show)
        val right = activity.findViewById<ImageView>(R.id.group_camera_number_left_and_right_b_image_show)

        click(activity, R.id.home_camera_image_take_picture)
        idleUntil("the left tile") { left.drawable != null }
        // The preview frame moves on to the right tile, and the lens can change between shots.
        val frame = activity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as android.widget.FrameLayout.LayoutParams
        assertEquals(android.view.Gravity.END, frame.gravity)
        // Save stays hidden until every tile has a shot.
        assertFalse(visible(activity, R.id.home_camera_image_upload))
        click(activity, R.id.home_camera_image_switch)
        idleFor(1000)
        click(activity, R.id.home_camera_image_take_picture)
        idleUntil("the right tile") { right.drawable != null }
        assertTrue(visible(activity, R.id.home_camera_image_upload))

        grantStorage()
        val saved = saveAndReadAlbum(activity)
        // Each tile is half the camera width, rounded down. For example, a width of 1081 gives
        // tiles of 540 and a saved width of 1080.
        assertEquals(activity.cameraSize.width / 2 * 2, saved.width)
        // Left tile: the front scene, mirrored; right tile: the back scene.
        assertColor(FRONT_SCENE[1], saved.getPixel(saved.width / 8, saved.height / 2))
        assertColor(FRONT_SCENE[0], saved.getPixel(saved.width * 3 / 8, saved.height / 2))
        assertColor(BACK_SCENE[0], saved.getPixel(saved.width * 5 / 8, saved.height / 2))
        assertColor(BACK_SCENE[1], saved.getPixel(saved.width * 7 / 8, saved.height / 2))
    }

    @Test
    fun jigsawButtonAndItsReturnLeaveGridMode() {
        val activity = startHome()
        click(activity, R.id.home_camera_image_jigsaw)
        assertNotNull(activity.findViewById(R.id.group_camera_number_b_image_show))
        assertFalse(visible(activity, R.id.home_camera_image_continuous))
        assertTrue(visible(activity, R.id.home_camera_jigsaw_return))
        idleFor(600)
        // A second jigsaw click leaves grid mode: palaces hides and preview_all shows again.
        click(activity, R.id.home_camera_image_jigsaw)
        assertFalse(visible(activity, R.id.home_camera_image_palaces))
        assertTrue(visible(activity, R.id.home_camera_preview_all))
        idleFor(600)
        click(activity, R.id.home_camera_image_jigsaw)
        // The jigsaw_return control also leaves grid mode, restoring the continuous button and the
        // full preview.
        click(activity, R.id.home_camera_jigsaw_return)
        assertFalse(visible(activity, R.id.home_camera_jigsaw_return))
        assertTrue(visible(activity, R.id.home_camera_image_continuous))
        assertTrue(visible(activity, R.id.home_camera_preview_all))
    }

    /** The burst's files in the app's folder, and the media-scan requests sent for them. */
    private fun burstFiles() = File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).listFiles().orEmpty().toList()

    private fun scanRequests() = shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }

    @Test
    fun burstModeCyclesThenCountsDownAndSavesOneShotASecond() {
        val activity = startHome()
        grantStorage()
        val tip = activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model)
        click(activity, R.id.home_camera_image_continuous)
        // Each click moves the mode on: 5 shots, 10 shots, then off with the tip hidden. Here the
        // tip's close button also turns it off, and the click after that starts again at 5.
        assertEquals("5张连拍模式", tip.text.toString())
        idleFor(600)
        click(activity, R.id.home_camera_image_continuous)
        assertEquals("10张连拍模式", tip.text.toString())
        idleFor(600)
        click(activity, R.id.home_camera_image_continuous)
        assertFalse(visible(activity, R.id.home_camera_tip_continuous))
        idleFor(600)
        click(activity, R.id.home_camera_image_continuous)
        click(activity, R.id.home_camera_tip_close)
        assertFalse(visible(activity, R.id.home_camera_tip_continuous))
        idleFor(600)
        click(activity, R.id.home_camera_image_continuous)

        val chronometer = activity.findViewById<TextView>(R.id.home_camera_chronometer)
        click(activity, R.id.home_camera_image_take_picture)
        assertTrue(visible(activity, R.id.home_camera_image_cancel))
        // After each second the chronometer reads the next label: 2, 1, then GO.
        val labels = (1..3).map { idleFor(1000); chronometer.text.toString() }
        assertEquals(listOf("2", "1", "GO"), labels)
        idleFor(2000)
        for (shot in 1..5) {
            idleFor(1000)
            // Shots follow about a second apart. After each one, the number of scan requests and
            // the number of files on disk must both equal the shot count.
            idleUntil("shot $shot saved") { scanRequests().size == shot }
            assertEquals(shot, burstFiles().size)
        }
        idleUntil("the last shot shown") { activity.findViewById<ImageView>(R.id.home_camera_image_show).drawable != null }
        // Each file has exactly one scan request, with the same path.
        assertEquals(burstFiles().map { it.path }.sorted(), scanRequests().map { it.data!!.path }.sorted())
        // The front lens shoots mirrored, and the callback mirrors it back.
        for (file in burstFiles()) assertHalves(FRONT_SCENE[0], FRONT_SCENE[1], android.graphics.BitmapFactory.decodeFile(file.path))
        idleUntil("the toast") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        idleFor(1000)
        assertTrue(visible(activity, R.id.home_camera_image_take_picture))
        assertFalse(visible(activity, R.id.home_camera_image_cancel))
        // After the burst, the idle controls are back and the mode tip again reads the 5-shot
        // label.
        assertTrue(visible(activity, R.id.home_camera_tip_continuous))
        assertEquals("5张连拍模式", tip.text.toString())
    }

    @Test
    fun cancelStopsTheCountdownOrTheBurstAndResets() {
        val activity = startHome()
        grantStorage()
        click(activity, R.id.home_camera_image_continuous)
        click(activity, R.id.home_camera_image_take_picture)
        idleFor(1000)
        // Cancelled one second into the countdown; the 6000 ms idle outlasts the rest of the
        // countdown and a whole 5-shot burst.
        click(activity, R.id.home_camera_image_cancel)
        idleFor(6000)
        // Time for a capture, had the countdown still run, to come back from the camera's thread.
        Thread.sleep(300)
        idleFor(10)
        assertTrue(burstFiles().isEmpty())
        assertFalse(visible(activity, R.id.home_camera_image_cancel))
        assertTrue(visible(activity, R.id.home_camera_image_take_picture))
        assertTrue(visible(activity, R.id.home_camera_tip_continuous))

        // Cancelled after the burst's first shot, it takes no more.
        click(activity, R.id.home_camera_image_take_picture)
        idleFor(6000)
        idleUntil("the first shot saved") { scanRequests().size == 1 }
        click(activity, R.id.home_camera_image_cancel)
        // 5000 ms is enough for the remaining four shots, yet only the first file must exist.
        idleFor(5000)
        Thread.sleep(300)
        idleFor(10)
        assertEquals(1, burstFiles().size)
        assertTrue(visible(activity, R.id.home_camera_image_take_picture))
    }

    @Test
    fun ratioCyclesAndRebindsTheCameraAtTheNewSize() {
        val activity = startHome()
        val ratio = activity.findViewById<TextView>(R.id.home_camera_image_proportion)
        val preview = activity.findViewById<PreviewView>(R.id.home_camera_previewView)
        val width = activity.cameraSize.width
        val steps = (1..4).map {
            idleFor(200)
            click(activity, R.id.home_camera_image_proportion)
            ratio.text.toString() to preview.layoutParams.height
        }
        // Preview heights are the width times a ratio, truncated by toInt. For example, a width of
        // 1080 gives 1080 for 1:1 and 1919 for 9:16, since 1080 × 1.7777777777 is just under 1920.
        assertEquals(listOf("1:1" to width, "9:16" to (1.7777777777 * width).toInt()), steps.take(2))
        // For full, only the label is checked, not the preview height.
        assertEquals("full", steps[2].first)
        assertEquals("3:4" to (1.3333333333 * width).toInt(), steps[3])
        idleFor(200)
        // A fifth click brings the ratio back to 1:1. The square width×width shot shows the camera
        // was rebound at that size.
        click(activity, R.id.home_camera_image_proportion)
        idleFor(10)
        shoot(activity)
        val shot = android.graphics.BitmapFactory.decodeFile(activity.savedUri!!.path)
        assertEquals(width to width, shot.width to shot.height)
    }

    @Test
    fun lensSwitchShootsWithTheBackCameraUnmirrored() {
        val activity = startHome()
        // The lens switch moves to the back camera, whose shot must be saved without mirroring.
        click(activity, R.id.home_camera_image_switch)
        idleFor(10)
        shoot(activity)
        grantStorage()
        assertHalves(BACK_SCENE[0], BACK_SCENE[1], saveAndReadAlbum(activity))
    }

    @Test
    fun backResetsAShotAndTwoQuickPressesLeaveTheIdleScreen() {
        val activity = startHome()
        shoot(activity)
        // The first back press only clears the shot. The next shows the exit toast, and only a
        // third press finishes the screen.
        activity.onBackPressed()
        idleFor(300)
        assertFalse(visible(activity, R.id.home_camera_complete_all))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsSwitchWritesCameraMirrorThatTheNextShotReads() {
        val activity = startHome()
        click(activity, R.id.home_camera_image_mine)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, started(activity, SettingActivity::class.java)!!).setup().get()
        settings.findViewById<Switch>(R.id.setting_camera_mirror).performClick()
        // The switch writes camera_mirror to SPUtils at once, before the settings page closes.
        assertTrue(SPUtils.getInstance().getBoolean("camera_mirror", false))
        click(settings, R.id.setting_close)
        assertTrue(settings.isFinishing)

        shoot(activity)
        grantStorage()
        // With camera_mirror on, a front-lens shot is saved with FRONT_SCENE[0] on the left, the
        // reverse of the default in the single-shot test.
        assertHalves(FRONT_SCENE[0], FRONT_SCENE[1], saveAndReadAlbum(activity))
    }
}
