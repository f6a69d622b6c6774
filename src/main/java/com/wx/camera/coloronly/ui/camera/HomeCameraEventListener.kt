/*
 * Stops a burst on click by cancelling the timer and picture job, then clears the image cache,
 * toasts, and restores the continuous-mode view.
 */
package com.wx.camera.coloronly.ui.camera

import com.wx.camera.coloronly.util.RxUtils
import com.wx.camera.coloronly.util.ToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 功能：停止连拍按钮点击事件
 */
class HomeCameraEventListener internal constructor(private val activity: HomeCameraActivity) : RxUtils.OnEvent {
    override fun onEventClick() {
        activity.mTimer.cancel()
        // The job is null until a countdown has finished, hence the safe call.
        activity.job?.cancel()

        CoroutineScope(Dispatchers.Main).launch {
            activity.cleanImageCache()
            ToastUtils.showShort("已保存到相册")

            delay(1200)

            activity.initContinuousModelView()
        }
    }
}
