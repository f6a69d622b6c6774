package com.wx.camera.coloronly.dialogutils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

/**
 * The dialogs' base: its layout comes from getContentViewId(), then init() binds it. The window
 * takes setWidthScale() of the screen width and the window animation setEnterAnim() gives; at
 * dismiss, setExitAnim()'s, if any.
 */
abstract class WcBaseDialog(context: Context) : Dialog(context) {

    abstract fun getContentViewId(): Int

    abstract fun init()

    /** A window animation style, or null for none. */
    abstract fun setEnterAnim(): Int?

    abstract fun setExitAnim(): Int?

    abstract fun setWidthScale(): Float

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getContentViewId())
        window?.let { window ->
            val params = window.attributes
            params.width = (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
            setEnterAnim()?.let { window.setWindowAnimations(it) }
        }
        init()
    }

    override fun dismiss() {
        setExitAnim()?.let { window?.setWindowAnimations(it) }
        super.dismiss()
    }
}
