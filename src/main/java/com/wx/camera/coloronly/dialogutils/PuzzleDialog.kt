/*
 * A Dialog on the given context that adds nothing to the platform class.
 */
package com.wx.camera.coloronly.dialogutils

import android.app.Dialog
import android.content.Context

class PuzzleDialog(context: Context) : Dialog(context)
