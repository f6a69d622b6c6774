/*
 * Binds each chosen image path into a row with Glide and hands taps on the row's delete control to
 * the listener set through setOnDeleteButtonListener, passing the row's adapter position.
 */
package com.wx.camera.coloronly.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.camera.coloronly.R

/**
 * The strip of chosen images; each item's delete control reports its position.
 */
class WCCheckedPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_pic) {
    private var onDeleteButtonListener: OnDeleteButtonListener? = null

    interface OnDeleteButtonListener {
        fun delete(position: Int)
    }

    fun setOnDeleteButtonListener(listener: OnDeleteButtonListener) {
        onDeleteButtonListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.item_checked_image))
        holder.getView<ImageView>(R.id.item_checked_delete).setOnClickListener {
            // The position is read when the tap happens, not when the row was bound, so it stays
            // right after earlier rows are removed. Taps do nothing until a listener is set.
            onDeleteButtonListener?.delete(holder.bindingAdapterPosition)
        }
    }
}
