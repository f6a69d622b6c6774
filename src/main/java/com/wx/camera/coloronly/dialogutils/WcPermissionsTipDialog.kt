/*
 * Shows a permission tip in a dialog sized 0.8 of the screen width, with no window animations. Its
 * one button calls the listener's sure(), then closes the dialog.
 */
package com.wx.camera.coloronly.dialogutils

import android.content.Context
import android.widget.TextView

import com.wx.camera.coloronly.R

// Dialog saying which permission is needed: type 1 camera, 2 storage
class WcPermissionsTipDialog(context: Context, private val type: Int) : WcBaseDialog(context) {
    var listener: OnSelectQuitListener? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_permissions_tip
    }

    override fun init() {
        // Any type other than 1 shows the storage text, not just 2.
        findViewById<TextView>(R.id.permissions_tip_text).setText(
            if (type == 1) R.string.permission_camera else R.string.permission_storage
        )
        findViewById<TextView>(R.id.permissions_tip_sure).setOnClickListener {
            // The listener runs before the dismiss. When no listener is set, the button only
            // closes the dialog.
            listener?.sure()
            this@WcPermissionsTipDialog.dismiss()
        }
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    /**
     * WcBaseDialog multiplies this by the screen width in pixels, so a 1080 px screen gives an 864
     * px dialog.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnSelectQuitListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }
}
