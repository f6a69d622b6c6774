/*
 * Quit-confirmation dialog: the bt_quit button calls the listener's sure() and then dismisses,
 * while bt_cancle only dismisses.
 */
package com.wx.camera.coloronly.dialogutils

import android.content.Context
import android.widget.TextView

import com.wx.camera.coloronly.R

// Dialog asking the user to confirm quitting
class WcQuitTipDialog(context: Context) : WcBaseDialog(context) {
    private val contentViewId = 2131427401
    var tcontext: Context? = context
    var listener: OnSelectQuitListener? = null
    override fun getContentViewId(): Int {
        return contentViewId
    }

    /**
     * The listener is read at tap time, so setOnSelectButtonListener may be called before or after
     * init runs. With no listener set, bt_quit just closes the dialog.
     */
    override fun init() {
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {

            if (listener != null) {
                listener?.sure()
            }

            this@WcQuitTipDialog.dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            this@WcQuitTipDialog.dismiss()
        }
    }

    /**
     * Nothing? admits only null, so neither animation override can ever return a value.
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
    }

    //设置按钮选择监听
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

}
