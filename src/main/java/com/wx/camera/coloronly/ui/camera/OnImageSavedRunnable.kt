/*
 * Runs after a photo has been saved and rearranges the camera screen around it, reading and
 * writing state held on callback.activity. It hides the left panel and the preview container, then
 * branches on photographType: type 0 shows the single image for review, while types 1 to 6 place
 * the saved image into the next cell of a grid template inside cameraView. For grid types,
 * currentPhotographNumber is the index of the cell being filled. Each run loads that cell,
 * advances the index and resizes or moves the shared layoutParams for the next shot. When the last
 * cell is filled the index wraps to 0, the capture controls and preview are hidden and upload is
 * shown, so runs must come once per saved shot, in order.
 */
package com.wx.camera.coloronly.ui.camera

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.wx.camera.coloronly.R
import u7ac8u7229.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.ImageLoader

/**
 * Holds only the callback, whose activity supplies the views, savedUri, cameraSize, layoutParams
 * and the two state counters. Each run reads their current values, so savedUri must already point
 * at the newly saved image when this runnable is run.
 */
class OnImageSavedRunnable(private val callback: TakePictureCallback) : Runnable{
	/**
	 * Changes view visibility and layout params, so, as with any Android view work, it must run on
	 * the main thread. A photographType outside 0 to 6 matches no case, so only the two hides
	 * below take effect.
	 */
	override fun run() {
		callback.activity.findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
		callback.activity.findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE //隐藏预览

		// Each grid case first sets currentViewState to 3 and, except type 5, sets the cell size
		// from cameraSize, then picks a branch by currentPhotographNumber. A counter outside a
		// case's range matches no branch, so only those shared steps run and the counter is left
		// unchanged.
		when (callback.activity.photographType) {
			0 -> {//单拍
				// A single shot uses view state 1, while every grid case uses 3.
				callback.activity.currentViewState = 1
				// The full saved image goes to home_camera_image_show rather than to a cell inside
				// cameraView.
				ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.findViewById<ImageView>(R.id.home_camera_image_show))
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
				callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
				// Hiding the capture button and the live preview leaves only return and upload in
				// the completion bar.
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
				callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
				callback.activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
			}
			1 -> {//上下两格
				callback.activity.currentViewState = 3
				// Two stacked cells, each full width by half height; a cameraSize of 1080x1440
				// gives 1080x720. With layoutParams null, every size and position change in this
				// runnable is skipped while the images still load.
				callback.activity.layoutParams?.width = callback.activity.cameraSize.width
				callback.activity.layoutParams?.height = callback.activity.cameraSize.height / 2
				callback.activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
				// First of two shots: the image fills the top cell, then layoutParams move down by
				// half the height, 720 in the example, to the lower cell.
				if(callback.activity.currentPhotographNumber == 0) {
					callback.activity.currentPhotographNumber = 1
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 2
					//数字为 cameraView 模板中各格 ImageView 的 id
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231435) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					// The switch button stays visible between shots of a grid and is hidden only
					// after the last cell.
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					// Upload stays hidden until every cell of the grid has an image.
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 1) {
					callback.activity.currentPhotographNumber = 0
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231436) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
					// Hiding take-picture and the preview ends capturing for this grid.
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
					// Gravity and topMargin go back to the top, so layoutParams match the first
					// cell again.
					callback.activity.layoutParams?.gravity = Gravity.TOP
					callback.activity.layoutParams?.topMargin = 0
				}
			}
			2 -> {//两行两列四格
				callback.activity.currentViewState = 3
				// Four cells, half width by half height; 1080x1440 gives 540x720. Gravity and
				// topMargin step through top-left, top-right, bottom-left and bottom-right.
				callback.activity.layoutParams?.width = callback.activity.cameraSize.width / 2
				callback.activity.layoutParams?.height = callback.activity.cameraSize.height / 2
				callback.activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
				if(callback.activity.currentPhotographNumber == 0) {
					callback.activity.currentPhotographNumber = 1
					// After the top-left shot, END or TOP moves the params to the top-right cell,
					// and topMargin is left as it was.
					callback.activity.layoutParams?.gravity = Gravity.END or Gravity.TOP
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231448) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 1) {
					callback.activity.currentPhotographNumber = 2
					// The third cell uses a half-height margin, 720, with START, which gives the
					// bottom-left.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 2
					callback.activity.layoutParams?.gravity = Gravity.START
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231449) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 2) {
					callback.activity.currentPhotographNumber = 3
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 2
					// The fourth cell keeps the same margin and switches to END, which gives the
					// bottom-right.
					callback.activity.layoutParams?.gravity = Gravity.END
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231450) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 3) {
					// The fourth shot wraps the counter, and START or TOP with no margin restores
					// the top-left position of the first cell.
					callback.activity.currentPhotographNumber = 0
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231451) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
					callback.activity.layoutParams?.gravity = Gravity.START or Gravity.TOP
					callback.activity.layoutParams?.topMargin = 0
				}
			}
			3 -> {//左右两格
				callback.activity.currentViewState = 3
				// Side by side: half width and full height, e.g. 540x1440, so only gravity changes
				// between the two cells.
				callback.activity.layoutParams?.width = callback.activity.cameraSize.width / 2
				callback.activity.layoutParams?.height = callback.activity.cameraSize.height
				callback.activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
				if(callback.activity.currentPhotographNumber == 0) {
					callback.activity.currentPhotographNumber = 1
					// After the left shot, END moves the params to the right half.
					callback.activity.layoutParams?.gravity = Gravity.END
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231445) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 1) {
					// The second shot wraps to 0; START with a zero margin returns to the left
					// cell.
					callback.activity.currentPhotographNumber = 0
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231446) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
					callback.activity.layoutParams?.gravity = Gravity.START
					callback.activity.layoutParams?.topMargin = 0
				}
			}
			4 -> {//上中下三格
				callback.activity.currentViewState = 3
				callback.activity.layoutParams?.width = callback.activity.cameraSize.width
				// Three stacked rows, full width by a third of the height; 1440 gives 480.
				callback.activity.layoutParams?.height = callback.activity.cameraSize.height / 3
				callback.activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
				if(callback.activity.currentPhotographNumber == 0) {
					callback.activity.currentPhotographNumber = 1
					// The second row begins one third down, at 480.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 3
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231431) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 1) {
					callback.activity.currentPhotographNumber = 2
					// The division runs before the doubling, so a height of 1442 gives 480 and
					// then 960 for the third row.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 3 * 2
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231432) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
					callback.activity.layoutParams?.gravity = Gravity.START
				} else if(callback.activity.currentPhotographNumber == 2) {
					// The third shot wraps the counter and returns to TOP with no margin for the
					// first row.
					callback.activity.currentPhotographNumber = 0
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231433) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
					callback.activity.layoutParams?.gravity = Gravity.TOP
					callback.activity.layoutParams?.topMargin = 0
				}
			}
			5 -> {//上一下二三格
				callback.activity.currentViewState = 3
				// Here size is set inside each branch instead of once, because the first cell is
				// full width by half height while the two lower cells are half by half.
				callback.activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
				if(callback.activity.currentPhotographNumber == 0) {
					// After the top shot the cell shrinks to a quarter of the frame, 540x720 for
					// 1080x1440.
					callback.activity.layoutParams?.width = callback.activity.cameraSize.width / 2
					callback.activity.layoutParams?.height = callback.activity.cameraSize.height / 2
					// Only this case assigns the params to home_camera_previewView, and it does so
					// before gravity and margin change on the same object.
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = callback.activity.layoutParams
					callback.activity.currentPhotographNumber = 1
					callback.activity.layoutParams?.gravity = Gravity.START
					// The bottom-left cell uses START with a half-height margin.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 2
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231427) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 1) {
					callback.activity.layoutParams?.width = callback.activity.cameraSize.width / 2
					callback.activity.layoutParams?.height = callback.activity.cameraSize.height / 2
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = callback.activity.layoutParams
					callback.activity.currentPhotographNumber = 2
					// The bottom-right cell uses END with the same margin.
					callback.activity.layoutParams?.gravity = Gravity.END
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 2
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231428) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 2) {
					// After the third shot, wraps and brings the params back to the full-width top
					// cell, 1080x720 in the example.
					callback.activity.currentPhotographNumber = 0
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231429) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
					callback.activity.layoutParams?.gravity = Gravity.TOP
					callback.activity.layoutParams?.topMargin = 0
					callback.activity.layoutParams?.width = callback.activity.cameraSize.width
					callback.activity.layoutParams?.height = callback.activity.cameraSize.height / 2
					// The params are assigned to the preview again so that the next sequence
					// starts from the full-width size.
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = callback.activity.layoutParams
				}
			}
			6 -> {//两列三行六格
				callback.activity.currentViewState = 3
				// Six cells in two columns and three rows; 1080x1440 gives 540x480 each.
				callback.activity.layoutParams?.width = callback.activity.cameraSize.width / 2
				callback.activity.layoutParams?.height = callback.activity.cameraSize.height / 3
				callback.activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
				callback.activity.findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
				if(callback.activity.currentPhotographNumber == 0) {
					callback.activity.currentPhotographNumber = 1
					// Cells fill row by row, left then right; after the first, END or TOP targets
					// the top-right.
					callback.activity.layoutParams?.gravity = Gravity.END or Gravity.TOP
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231438) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 1) {
					callback.activity.currentPhotographNumber = 2
					// Row two, left: the margin is one third of the height, 480 in the example.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 3
					callback.activity.layoutParams?.gravity = Gravity.START
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231439) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 2) {
					callback.activity.currentPhotographNumber = 3
					// Row two, right: the same margin with END.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 3
					callback.activity.layoutParams?.gravity = Gravity.END
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231440) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 3) {
					callback.activity.currentPhotographNumber = 4
					// Row three, left: the margin is two thirds of the height, 960 in the example.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 3 * 2
					callback.activity.layoutParams?.gravity = Gravity.START
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231441) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 4) {
					callback.activity.currentPhotographNumber = 5
					// Row three, right: the same margin with END.
					callback.activity.layoutParams?.topMargin = callback.activity.cameraSize.height / 3 * 2
					callback.activity.layoutParams?.gravity = Gravity.END
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231442) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
				} else if(callback.activity.currentPhotographNumber == 5) {
					// The sixth shot wraps to 0, and START or TOP with a zero margin restores the
					// top-left cell for the next sequence.
					callback.activity.currentPhotographNumber = 0
					ImageLoader.with(callback.activity).load(callback.activity.savedUri).into(callback.activity.cameraView?.findViewById<ImageView>(2131231443) as ImageView)
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
					callback.activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
					callback.activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
					callback.activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
					callback.activity.layoutParams?.gravity = Gravity.START or Gravity.TOP
					callback.activity.layoutParams?.topMargin = 0
				}
			}
		}
	}
}
