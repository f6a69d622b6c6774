package com.wx.camera.coloronly

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import com.wx.camera.coloronly.ui.camera.HomeCameraActivity
import mediastore.MediaStoreProvider
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.abs

/**
 * What every app test shares: the system's media provider stand-in, and ways to wait for the main
 * thread, to answer the permission dialog and to read the album.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }

    /** Runs the main looper, letting background work post back, until the condition holds. */
    fun idleUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Moves the app's clock on in small steps, running each task when it falls due. */
    fun idleFor(ms: Long) {
        for (step in 0 until ms step 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(10, ms - step)))
    }

    /** Opens the home screen as a first start does and answers its camera permission request. */
    fun startHome(grantCamera: Boolean = true): HomeCameraActivity {
        val activity = Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get()
        idleFor(100)
        if (grantCamera) answerPermissions(activity, true)
        return activity
    }

    /** The next activity this one started of the given class, skipping the system's dialogs. */
    fun started(activity: Activity, target: Class<out Activity>): Intent? {
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: return null
            if (intent.component?.className == target.name) return intent
        }
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Answers the system's permission dialog for the request the activity made last. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        val names = shadowOf(activity).lastRequestedPermission.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*names)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val answer = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result })
        shadowOf(activity).receiveResult(app.packageManager.buildRequestPermissionsIntent(names), Activity.RESULT_OK, answer)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The files of the album's images, oldest first. */
    fun albumPaths(): List<String> {
        val paths = mutableListOf<String>()
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            while (it.moveToNext()) paths.add(it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)))
        }
        return paths
    }

    fun albumImages(): List<Bitmap> = albumPaths().map { BitmapFactory.decodeFile(it) }

    fun assertColor(expected: Int, actual: Int) {
        val near = abs(Color.red(expected) - Color.red(actual)) < 40 &&
            abs(Color.green(expected) - Color.green(actual)) < 40 &&
            abs(Color.blue(expected) - Color.blue(actual)) < 40
        assertTrue("expected ${Integer.toHexString(expected)} but was ${Integer.toHexString(actual)}", near)
    }
}
