/*
 * Function object building an OrientationListener bound to the given activity.
 */
package com.wx.camera.coloronly.ui.camera

class OrientationListenerFactory(val activity: HomeCameraActivity): () -> OrientationListener {
    override fun invoke(): OrientationListener {
        return OrientationListener(this, activity)
    }
}
