/*
 * Shows a drop-down popup of six checkable options and reports the chosen one to a single
 * registered CallBack as a number from 1 to 6. On construction it inflates the layout, looks up
 * the six CheckedTextViews and wires each click to dismiss the popup and then call back with that
 * view's fixed number. Callers register with setCallBack, mark the current choice with
 * setDefaultCheck, then open it with showPopupWindow. setDefaultCheck uses the same 1 to 6
 * numbering as the click callbacks, so a value received in onClick can be passed straight back.
 */
package com.wx.camera.coloronly.dialogutils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.wx.camera.coloronly.R

class WcPopup(ctx: Context) : PopupWindow(ctx) {

    /**
     * The six option views are found once in init and stay null if the inflated layout lacks an
     * id. Every later use goes through ?., so a missing view is silently skipped.
     */
    private var popupJigsawOne: CheckedTextView? = null

    private var popupJigsawTwo: CheckedTextView? = null

    private var popupJigsawThree: CheckedTextView? = null

    private var popupJigsawFour: CheckedTextView? = null

    private var popupJigsawFive: CheckedTextView? = null

    private var popupJigsawSix: CheckedTextView? = null

    private var popupView: View? = null

    /**
     * Holds a single listener, and a later setCallBack replaces the earlier one. While it is null,
     * a click only dismisses the popup.
     */
    private var callBack: CallBack? = null

    init {
        // The fields are declared above this block, so their null initializers run before it. If
        // they were moved below it, they would reset what init assigns.
        init(ctx)
    }

    private fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        popupView = inflater.inflate(2131427479, null, false)
        contentView = popupView
        animationStyle = android.R.style.Animation_Dialog
        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isTouchable = true
        // Focusable plus outside-touchable lets a touch outside the popup, or the back key,
        // dismiss it. The background drawable set below is also needed on older platform versions
        // for outside touches to dismiss.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, 2131165366))
        popupJigsawOne = popupView?.findViewById(R.id.popup_jigsaw_one)
        popupJigsawTwo = popupView?.findViewById(R.id.popup_jigsaw_two)
        popupJigsawThree = popupView?.findViewById(R.id.popup_jigsaw_three)
        popupJigsawFour = popupView?.findViewById(R.id.popup_jigsaw_four)
        popupJigsawFive = popupView?.findViewById(R.id.popup_jigsaw_five)
        popupJigsawSix = popupView?.findViewById(R.id.popup_jigsaw_six)
        popupJigsawOne?.setOnClickListener {
            // Dismissing before the callback means isShowing is already false. A callback that
            // calls showPopupWindow again is therefore not ignored.
            dismiss()
            callBack?.onClick(1)
        }
        popupJigsawTwo?.setOnClickListener {
            dismiss()
            callBack?.onClick(2)
        }

        popupJigsawThree?.setOnClickListener {
            dismiss()
            callBack?.onClick(3)
        }

        popupJigsawFour?.setOnClickListener {
            dismiss()
            callBack?.onClick(4)
        }

        popupJigsawFive?.setOnClickListener {
            dismiss()
            callBack?.onClick(5)
        }

        popupJigsawSix?.setOnClickListener {
            dismiss()
            callBack?.onClick(6)
        }

    }

    interface CallBack {
        fun onClick(key: Int)
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    /**
     * Checks only the option numbered key and unchecks the other five; for example, 3 checks
     * popupJigsawThree alone. Any key outside 1..6 matches no branch and leaves all six states
     * unchanged.
     */
    fun setDefaultCheck(key: Int) {
        when (key) {
            1 -> {
                popupJigsawOne?.isChecked = true
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            2 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = true
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            3 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = true
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            4 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = true
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = false
            }
            5 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = true
                popupJigsawSix?.isChecked = false
            }
            6 -> {
                popupJigsawOne?.isChecked = false
                popupJigsawTwo?.isChecked = false
                popupJigsawThree?.isChecked = false
                popupJigsawFour?.isChecked = false
                popupJigsawFive?.isChecked = false
                popupJigsawSix?.isChecked = true
            }
        }
    }

    /**
     * Does nothing while the popup is already showing. The offsets shift it 10 pixels left, and
     * raise its top to 10 pixels above the anchor's top. For a 100-pixel-tall anchor, it appears
     * 110 pixels higher than a plain drop-down would.
     */
    fun showPopupWindow(parent: View) {
        if (!isShowing) {
            showAsDropDown(parent, -10, -parent.height - 10)
        }
    }
}
