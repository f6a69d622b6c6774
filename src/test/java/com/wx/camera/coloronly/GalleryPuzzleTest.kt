/*
 * Tests choosing photos from the media store and stitching them into one image. addToGallery
 * writes files under DCIM/Gallery and registers them with the content resolver so the picker can
 * list them. openPicker walks from the home screen to ChoosePictureActivity and grants storage.
 * The picker's grid adapter, its checked strip and the counter label must stay in step while
 * photos are toggled, removed from the strip or deleted from disk. PuzzleActivity gets the chosen
 * paths through the imageUriList extra. The last test checks that Future delivers its callbacks on
 * the main looper even when they are attached after the work has ended.
 */
package com.wx.camera.coloronly

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wx.camera.coloronly.adapter.WCCheckedPicAdapter
import com.wx.camera.coloronly.adapter.WCChoosePicAdapter
import com.wx.camera.coloronly.ui.camera.ChoosePictureActivity
import com.wx.camera.coloronly.ui.camera.PuzzleActivity
import com.wx.camera.coloronly.util.Future
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Callable

class GalleryPuzzleTest : AppTest() {
    /**
     * Three widely separated colours let a single pixel show which source photo a region of the
     * stitched image came from.
     */
    private val red = Color.rgb(220, 30, 30)
    private val green = Color.rgb(30, 200, 30)
    private val blue = Color.rgb(30, 30, 220)

    /** Files in the gallery, as the media provider lists them; the newest is inserted last. */
    private fun addToGallery(name: String, width: Int, height: Int, color: Int): String {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gallery/$name")
        file.parentFile!!.mkdirs()
        // Only .png names get a real bitmap. Any other name gets text content, which makes a file
        // that is listed but cannot be decoded.
        if (name.endsWith(".png")) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            file.writeText("not an image")
        }
        // Only the DATA column is set, so the path is all the picker learns about each entry.
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.path) })
        return file.path
    }

    /** Opens the picker from the home screen and grants storage. */
    private fun openPicker(): ActivityController<ChoosePictureActivity> {
        val home = startHome()
        click(home, R.id.home_camera_image_Lengths)
        // started returns the Intent the home screen launched; setup takes the picker through
        // create, start and resume before permissions are answered.
        val controller = Robolectric.buildActivity(ChoosePictureActivity::class.java, started(home, ChoosePictureActivity::class.java)).setup()
        answerPermissions(controller.get(), true)
        idleFor(100)
        return controller
    }

    /** Taps the check mark of the grid's item that shows the path. */
    private fun toggle(picker: ChoosePictureActivity, path: String) {
        val grid = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val position = (grid.adapter as WCChoosePicAdapter).data.indexOfFirst { it.url == path }
        // RecyclerView binds holders only for rows on screen, so the row is scrolled into view
        // first. Without that, findViewHolderForAdapterPosition could return null.
        grid.scrollToPosition(position)
        idleFor(20)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(R.id.item_jigsaw_selected).performClick()
        idleFor(20)
    }

    private fun counter(picker: Activity) = picker.findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString()

    @Test
    fun pickerListsTheGalleryNewestFirstAndRefusesBadPhotos() {
        val redPath = addToGallery("red.png", 200, 100, red)
        // notes.txt must be missing from the grid listed below, while broken.jpg, which is also
        // text, must be present.
        addToGallery("notes.txt", 0, 0, 0)
        val broken = addToGallery("broken.jpg", 0, 0, 0)
        // A 10×3100 image is listed, but selecting it is refused with a toast, and the counter
        // stays at 0.
        val tall = addToGallery("tall.png", 10, 3100, blue)
        val greenPath = addToGallery("green.png", 100, 100, green)
        val controller = openPicker()
        val picker = controller.get()

        val grid = (picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter as WCChoosePicAdapter)
        // Newest first is the reverse of insertion order: green, tall, broken, red.
        assertEquals(listOf(greenPath, tall, broken, redPath), grid.data.map { it.url })
        toggle(picker, tall)
        assertEquals("该图片过大，请选择其他图片", ShadowToast.getTextOfLatestToast())
        toggle(picker, broken)
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        assertEquals("0", counter(picker))

        toggle(picker, redPath)
        toggle(picker, greenPath)
        val strip = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        // The strip keeps the order of selection, red and then green, not the grid's newest-first
        // order.
        assertEquals(listOf(redPath, greenPath), (strip.adapter as WCCheckedPicAdapter).data)
        assertTrue(grid.data.first { it.url == redPath }.isChecked)
        assertEquals("2", counter(picker))

        // The strip's delete control takes a photo back out; a second tap on the grid does too.
        idleFor(20)
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.item_checked_delete).performClick()
        assertEquals(listOf(greenPath), (strip.adapter as WCCheckedPicAdapter).data)
        assertFalse(grid.data.first { it.url == redPath }.isChecked)
        toggle(picker, greenPath)
        assertEquals("0", counter(picker))

        // A return to the picker rescans the gallery: a chosen photo stays chosen, and one deleted
        // meanwhile can still be taken out of the strip.
        toggle(picker, redPath)
        toggle(picker, greenPath)
        File(greenPath).delete()
        // Stopping and restarting the picker makes it rescan. The deleted green file drops out of
        // the grid, while red keeps its checked state.
        controller.pause().stop().restart().start().resume()
        idleFor(100)
        assertEquals(listOf(tall, broken, redPath), grid.data.map { it.url })
        assertTrue(grid.data.first { it.url == redPath }.isChecked)
        toggle(picker, redPath)
        // With red toggled off, only the deleted green file is left at position 0 of the strip,
        // and its delete control still brings the counter to 0.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.item_checked_delete).performClick()
        assertEquals("0", counter(picker))

        click(picker, R.id.choose_picture_close)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun startTakesTwoToSixAndThePuzzleSavesThemStitchedTopToBottom() {
        // The sizes are chosen so that each photo scales differently once stitched to the widest
        // width, 200: a stays 200×100, b becomes 200×200 and c (50×150) becomes 200×600.
        val chosen = listOf(addToGallery("a.png", 200, 100, red), addToGallery("b.png", 100, 100, green), addToGallery("c.png", 50, 150, blue))
        val more = (1..4).map { addToGallery("more$it.png", 20, 20, Color.GRAY) }
        val picker = openPicker().get()
        click(picker, R.id.choose_picture_start_puzzle)
        // Start with nothing selected is refused with a toast about the minimum.
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        (chosen + more).forEach { toggle(picker, it) }
        idleFor(600)
        click(picker, R.id.choose_picture_start_puzzle)
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        // Unchecking the four extras leaves exactly the three chosen photos, in the order they
        // were picked.
        more.forEach { toggle(picker, it) }
        idleFor(600)
        click(picker, R.id.choose_picture_start_puzzle)
        // A ProgressDialog is showing while the selection is handed to the puzzle page.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        var started: android.content.Intent? = null
        idleUntil("the puzzle page") { started = started(picker, PuzzleActivity::class.java); started != null }
        assertEquals(chosen, started!!.getStringArrayListExtra("imageUriList"))

        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, started).setup().get()
        assertEquals(3, puzzle.findViewById<RecyclerView>(R.id.puzzle_recycler).adapter!!.itemCount)
        click(puzzle, R.id.puzzle_save)
        idleUntil("the save") { puzzle.isFinishing }
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)

        val stitched = albumImages().last()
        assertEquals(200, stitched.width)
        // The stacked heights are 100 + 200 + 600 = 900. Rows 50, 200 and 600 fall inside a
        // (0–99), b (100–299) and c (300–899).
        assertEquals(100 + 200 + 600, stitched.height)
        assertColor(red, stitched.getPixel(100, 50))
        assertColor(green, stitched.getPixel(100, 200))
        assertColor(blue, stitched.getPixel(100, 600))

        // Handing the puzzle's RESULT_OK back to the picker finishes the picker too.
        shadowOf(picker).receiveResult(started, Activity.RESULT_OK, null)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun puzzleReportsAFailedStitchOrWriteAndStaysOpen() {
        val good = addToGallery("good.png", 20, 20, red)
        // Saves a puzzle built straight from the paths, then waits for the progress dialog to
        // close. The extra 300 ms gives the toast time to appear. A failed save must leave the
        // page open with RESULT_CANCELED.
        fun assertSaveFails(paths: List<String>) {
            val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, Intent().putStringArrayListExtra("imageUriList", ArrayList(paths))).setup().get()
            click(puzzle, R.id.puzzle_save)
            idleUntil("the save's end") { !ShadowDialog.getLatestDialog().isShowing }
            idleFor(300)
            assertEquals("图片过大，请重新选择图片", ShadowToast.getTextOfLatestToast())
            assertFalse(puzzle.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(puzzle).resultCode)
        }
        // A path with no file behind it makes the stitch fail.
        assertSaveFails(listOf(good, File(app.filesDir, "missing.png").path))
        // The album folder can't be made where a file stands at its path, so the write fails.
        File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name)).apply { parentFile!!.mkdirs() }.writeText("")
        // Both inputs are readable here, so this failure comes from the write.
        assertSaveFails(listOf(good, good))
    }

    @Test
    fun futureRunsEachCallbackOnTheMainThreadAlsoWhenSetAfterTheWorkEnded() {
        val events = mutableListOf<String>()
        val failed = Future.runAsync(Callable<Int> { throw IllegalStateException("boom") })
        val succeeded = Future.runAsync(Callable { 42 })
        // The sleep lets both tasks end before any callback is attached.
        Thread.sleep(200)
        listOf(failed, succeeded).forEach { future ->
            future.onSuccess(object : Future.SuccessCallback<Int> {
                override fun onSuccess(any: Int) {
                    events.add("success $any on main ${Looper.myLooper() == Looper.getMainLooper()}")
                }
            }).onCompleted(object : Future.CompletedCallback {
                override fun onCompleted() {
                    events.add("completed")
                }
            }).onFailure(object : Future.FailureCallback {
                override fun onFailure(t: Throwable) {
                    events.add("failure ${t.message}")
                }
            })
        }
        // No callback runs inside the on... calls themselves, even though the work has already
        // ended; they run only once the main looper is idled.
        assertTrue(events.isEmpty())
        idleUntil("the callbacks") { events.size == 4 }
        // The failed future reports completed and then its failure; the successful one reports its
        // value and then completed. No failure is reported for the successful future, and no
        // success for the failed one.
        assertEquals(listOf("completed", "failure boom", "success 42 on main true", "completed"), events)
    }
}
