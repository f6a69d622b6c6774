package com.wx.camera.coloronly.util

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that drop the taps that follow an accepted one within an interval.
 */
object RxUtils {
    private const val CLICK_INTERVAL = 500L

    interface OnEvent {
        fun onEventClick()
    }

    fun doubleClick(view: View, event: OnEvent) {
        doubleClick(view, CLICK_INTERVAL, event)
    }

    /** interval is in milliseconds. */
    fun doubleClick(view: View, interval: Long, event: OnEvent) {
        var last = -interval
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= interval) {
                last = now
                event.onEventClick()
            }
        }
    }
}
