/*
 * Maps device orientation degrees to a Surface rotation and sets it as imageCapture's target
 * rotation, so photos follow how the device is held.
 */
package com.wx.camera.coloronly.ui.camera

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

class OrientationListener(private val owner: OrientationListenerFactory, context: Context) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        // The mapping runs opposite to the degrees: 90 falls in 45–134 and gives ROTATION_270,
        // while 315–359 and 0–44 give ROTATION_0.
        val rotation: Int = if (orientation >= 45 && orientation < 135) {
            Surface.ROTATION_270
        } else if (orientation >= 135 && orientation < 225) {
            Surface.ROTATION_180
        } else if (orientation >= 225 && orientation < 315) {
            Surface.ROTATION_90
        } else {
            Surface.ROTATION_0
        }
        if (owner.activity.imageCapture != null) {
            owner.activity.imageCapture!!.targetRotation = rotation
        }
    }
}
