/*
 * Finds the launcher activity through the package manager instead of naming it, and expects it to
 * be HomeCameraActivity. It checks that the camera is the only permission requested, grants it,
 * and waits for the capture use case to bind. It then renders the decor view into a bitmap.
 */
package com.wx.camera.coloronly

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.wx.camera.coloronly.ui.camera.HomeCameraActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The README's start command: opens the manifest's launcher activity as a first start does, grants
 * the camera, and saves the screen to target/home-screen.png.
 */
class AppStartTest : AppTest() {
    @Test
    fun launcherOpensHomeCameraAsksCameraThenBindsPreview() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        // The cast fails the test if the manifest's launcher is any other activity.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get() as HomeCameraActivity
        // Runs the tasks posted within the first 100 ms of startup before the permission request
        // is read.
        idleFor(100)

        assertArrayEquals(arrayOf(android.Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        answerPermissions(activity, true)
        // Waits on the real clock, up to the default 15 seconds, because binding finishes through
        // background work.
        idleUntil("the preview bound to the camera") { activity.imageCapture?.boundCamera != null }
        assertTrue(visible(activity, R.id.home_camera_image_take_picture))
        assertTrue(visible(activity, R.id.home_camera_left_all))

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/home-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // takeIf turns an empty file into null, so the assertion fails when nothing was written.
        assertNotNull(png.takeIf { it.length() > 0 })
        println("Home screen saved to ${png.absolutePath}")
    }
}
