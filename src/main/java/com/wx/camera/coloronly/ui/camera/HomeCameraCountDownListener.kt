/*
 * Drives the photo countdown for a HomeCameraActivity: each tick shows the remaining whole
 * seconds, and finishing hides the counter and starts a main-thread coroutine that takes
 * photographTimes pictures, kept in activity.job so a stop click can cancel it.
 */
package com.wx.camera.coloronly.ui.camera

import android.view.View
import android.widget.TextView

import androidx.camera.view.PreviewView

import com.wx.camera.coloronly.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import u9f98u9c45u7c72u7cf4u8c9cu9c45.u8836u9c45u9f15.u8836u9c45u9f15.CountDownCallback

class HomeCameraCountDownListener internal constructor(private val activity: HomeCameraActivity) : CountDownCallback {
    override fun onTick(time: Long) {
        activity.findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.VISIBLE
        // Integer division truncates, so 2999 ms shows as 2.
        activity.findViewById<TextView>(R.id.home_camera_chronometer).text = (time / 1000).toString()
    }

    override fun onFinish() {
        activity.findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE

        // Take one picture per second, photographTimes times
        activity.job = CoroutineScope(Dispatchers.Main).launch {
            for (i in 0 until activity.photographTimes) {
                // The delay comes before each shot, so the first picture follows one second after
                // the countdown ends; photographTimes of 0 takes none.
                delay(1000)
                activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
                activity.takePictureAndSaveImage(i)
            }
        }
    }

    override fun onCancel() {
    }
}
