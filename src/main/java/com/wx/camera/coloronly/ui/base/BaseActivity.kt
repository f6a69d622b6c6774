/*
 * Gives subclasses a fixed startup order: the layout first, then initView, then initData. It also
 * owns one progress dialog, created when first needed, that callers can show or hide from any
 * thread.
 */
package com.wx.camera.coloronly.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Sets setLayoutId()'s layout, then calls initView and initData.
 */
abstract class BaseActivity : FragmentActivity() {
    /**
     * Created on the first show and reused, so later calls only change the message.
     */
    private var progressDialog: ProgressDialog? = null

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    /** Safe from any thread. */
    fun showProgressDialog(stringRes: Int) {
        runOnUiThread {
            // Showing a dialog for a finishing or destroyed activity can throw, so the request is
            // dropped in that case.
            if (!isFinishing && !isDestroyed) {
                val dialog = progressDialog ?: ProgressDialog(this).also { progressDialog = it }
                dialog.setMessage(getString(stringRes))
                dialog.show()
            }
        }
    }

    /** Safe from any thread. */
    fun dismissProgressDialog() {
        runOnUiThread {
            progressDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismissed here so the dialog's window is not left attached to the destroyed activity.
        progressDialog?.dismiss()
        super.onDestroy()
    }
}
