/*
 * Follows the special-effect path from a home tile through the offer dialog, the camera page and
 * the result page that saves the shot. Each page is built from the Intent the previous one
 * started, so the type, isTake and savePath extras carry state from page to page. Along the way
 * the test checks the unlock time kept in MmkvUtil and the templates list in SharedPreUtils. The
 * last test covers the result page's quit prompt.
 */
package com.wx.camera.coloronly

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.wx.camera.coloronly.dialogutils.WcQuitTipDialog
import com.wx.camera.coloronly.dialogutils.WcTakeCameraUseDialog
import com.wx.camera.coloronly.dialogutils.WcUseSpecialEffectDialog
import com.wx.camera.coloronly.ui.camera.ResultCameraActivity
import com.wx.camera.coloronly.ui.camera.TakeCamActivity
import com.wx.camera.coloronly.util.MmkvUtil
import com.wx.camera.coloronly.util.SharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class EffectChainTest : AppTest() {

    @Test
    fun triedEffectOpensTheCameraPageWhoseShotTheResultPageSaves() {
        val home = startHome()
        click(home, R.id.home_camera_image_rxmh)
        val offer = ShadowDialog.getLatestDialog() as WcUseSpecialEffectDialog
        offer.findViewById<TextView>(R.id.special_effect_try).performClick()
        idleFor(10)
        // Choosing to try the effect leaves home_func_unlock_time at 0, so no unlock is recorded.
        assertEquals(0L, MmkvUtil.getLong("home_func_unlock_time"))
        val cameraIntent = started(home, TakeCamActivity::class.java)!!
        // This tile opens the camera with type 1; the next test shows its two tiles giving 2 and
        // 3.
        assertEquals(1, cameraIntent.getIntExtra("type", 0))
        assertTrue(cameraIntent.getBooleanExtra("isTake", false))

        val camera = Robolectric.buildActivity(TakeCamActivity::class.java, cameraIntent).setup().get()
        val hints = ShadowDialog.getLatestDialog() as WcTakeCameraUseDialog
        assertTrue(hints.isShowing)
        hints.findViewById<Button>(R.id.bt_konw).performClick()
        assertFalse(hints.isShowing)
        click(camera, R.id.take_cam_shutter)
        var resultIntent: Intent? = null
        // The shot is written off the main thread, so the test keeps idling until the camera page
        // has started the result page.
        idleUntil("the result page") { resultIntent = started(camera, ResultCameraActivity::class.java); resultIntent != null }
        val photo = resultIntent!!.getStringExtra("savePath")!!
        assertTrue(File(photo).length() > 0)

        // A list that already has an entry shows that saving puts the new photo in front of it
        // instead of replacing it.
        SharedPreUtils.getInstance().setDataList("templates", listOf("earlier.jpg"))
        val result = Robolectric.buildActivity(ResultCameraActivity::class.java, resultIntent).setup().get()
        idleUntil("the photo shown") { result.findViewById<ImageView>(R.id.iv_now_picture).drawable != null }
        val button = result.findViewById<TextView>(R.id.tv_complte)
        click(result, R.id.tv_complte)
        assertEquals(listOf(photo, "earlier.jpg"), SharedPreUtils.getInstance().getDataList<String>("templates"))
        assertEquals(photo, albumPaths().last())
        assertEquals("保存", button.text.toString())
        // The label is checked before and after 2000 ms, so it changes only after that delay. A
        // second click on the same button then finishes the page.
        idleFor(2000)
        assertEquals("完成", button.text.toString())
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        click(result, R.id.tv_complte)
        assertTrue(result.isFinishing)
    }

    @Test
    fun sureUnlocksTheEffectsForTheRestOfTheDay() {
        // An unlock time exactly one day old does not unlock anything, so the offer dialog must
        // appear again.
        MmkvUtil.set("home_func_unlock_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000L)
        val home = startHome()
        click(home, R.id.home_camera_image_hbtx)
        val offer = ShadowDialog.getLatestDialog() as WcUseSpecialEffectDialog
        offer.findViewById<TextView>(R.id.special_effect_sure).performClick()
        idleFor(10)
        assertEquals(2, started(home, TakeCamActivity::class.java)!!.getIntExtra("type", 0))

        click(home, R.id.home_camera_image_txzq)
        idleFor(10)
        // After sure, a different tile opens the camera at once: the latest dialog is still the
        // first offer, so no new one was shown.
        assertSame(offer, ShadowDialog.getLatestDialog())
        assertEquals(3, started(home, TakeCamActivity::class.java)!!.getIntExtra("type", 0))
    }

    @Test
    fun resultCloseAsksBeforeQuitting() {
        val result = Robolectric.buildActivity(
            ResultCameraActivity::class.java,
            Intent(app, ResultCameraActivity::class.java).putExtra("savePath", File(app.cacheDir, "shot.jpg").path)
        ).setup().get()
        click(result, R.id.iv_close)
        val ask = ShadowDialog.getLatestDialog() as WcQuitTipDialog
        ask.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertFalse(ask.isShowing)
        assertFalse(result.isFinishing)
        click(result, R.id.iv_close)
        ask.findViewById<TextView>(R.id.bt_quit).performClick()
        assertTrue(result.isFinishing)
        // Quitting from the result page adds nothing to templates.
        assertNull(SharedPreUtils.getInstance().getDataList<String>("templates").firstOrNull())
    }
}
