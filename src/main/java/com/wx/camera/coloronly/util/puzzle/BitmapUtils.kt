/*
 * Decodes images from content Uris and draws them stacked vertically into one ARGB_8888 bitmap,
 * reporting the result through a PuzzleCallback.
 */
package com.wx.camera.coloronly.util.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import java.io.IOException

object BitmapUtils {
    /**
     * Stitches the images top to bottom, each scaled to the first one's width, and hands the
     * result to callback.onSuccess on the calling thread; any failure goes to callback.onFail.
     */
    fun puzzleUri(context: Context, uris: List<Uri>, callback: PuzzleCallback) {
        val bitmap = try {
            // Every image is decoded fully into memory before any drawing starts, so memory use
            // grows with the number and size of the images.
            val images = uris.map { uri ->
                context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("Can't decode $uri")
            }
            if (images.isEmpty()) throw IOException("No image to stitch")
            val width = images[0].width
            // Scales each height with integer arithmetic to keep its aspect ratio. With a first
            // width of 1000, a 500x800 image becomes 800*1000/500 = 1600 px tall.
            val heights = images.map { it.height * width / it.width }
            val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            var top = 0
            images.forEachIndexed { i, image ->
                canvas.drawBitmap(image, null, Rect(0, top, width, top + heights[i]), null)
                top += heights[i]
            }
            result
        } catch (e: Exception) {
            callback.onFail(e)
            return
        } catch (e: OutOfMemoryError) {
            // Out-of-memory is wrapped in an IOException so that onFail, which takes an Exception,
            // can receive it.
            callback.onFail(IOException(e))
            return
        }
        callback.onSuccess(bitmap)
    }
}
