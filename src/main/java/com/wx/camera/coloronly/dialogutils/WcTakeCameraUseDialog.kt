/*
 * Informational dialog whose bt_konw button and iv_close icon both just dismiss it, reporting
 * nothing back to the caller.
 */
package com.wx.camera.coloronly.dialogutils

import android.content.Context
import android.widget.Button
import android.widget.ImageView

import com.wx.camera.coloronly.R

// Dialog with camera usage hints; both buttons just close it
class WcTakeCameraUseDialog(context: Context) : WcBaseDialog(context) {

    private val contentViewId = 2131427402
    var tcontext: Context? = context
    override fun getContentViewId(): Int {
        return contentViewId
    }

    override fun init() {
        findViewById<Button>(R.id.bt_konw).setOnClickListener {
            this@WcTakeCameraUseDialog.dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this@WcTakeCameraUseDialog.dismiss()
        }
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
    override fun setEnterAnim(): Nothing? {
        return null
    }

    /**
     * The width scale and the null animation overrides return the same values as those in
     * WcQuitTipDialog.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }
}
