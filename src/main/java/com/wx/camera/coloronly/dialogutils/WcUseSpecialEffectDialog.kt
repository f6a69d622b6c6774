/*
 * Offers two choices in a dialog sized 0.8 of the screen width, with no window animations. The
 * confirm button calls the listener's sure() and the try button calls tryIt(). Either button then
 * dismisses the dialog.
 */
package com.wx.camera.coloronly.dialogutils

import android.content.Context
import android.widget.TextView

import com.wx.camera.coloronly.R

// Dialog offering an effect: unlock it for today, or try it once
class WcUseSpecialEffectDialog(context: Context, pos: Int, isShowVideo: Boolean, isUnlocked: Boolean) : WcBaseDialog(context) {
    var listener: OnSelectQuitListener? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_use_special_effect
    }

    override fun init() {
        findViewById<TextView>(R.id.special_effect_sure).setOnClickListener {
            // Each callback runs before the dismiss. With no listener set, either button only
            // closes the dialog.
            listener?.sure()
            this@WcUseSpecialEffectDialog.dismiss()
        }
        findViewById<TextView>(R.id.special_effect_try).setOnClickListener {
            listener?.tryIt()
            this@WcUseSpecialEffectDialog.dismiss()
        }
    }

    /**
     * Returning null makes WcBaseDialog.dismiss skip setting an exit animation.
     */
    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnSelectQuitListener {
        fun sure()

        fun tryIt()
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }
}
