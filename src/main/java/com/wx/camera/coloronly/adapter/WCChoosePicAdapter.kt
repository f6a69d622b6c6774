package com.wx.camera.coloronly.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.camera.coloronly.R
import com.wx.camera.coloronly.bean.ChoosePicBean

/**
 * The gallery grid: a thumbnail per image, and item_jigsaw_selected, which takes the taps and shows
 * whether the image is chosen.
 */
class WCChoosePicAdapter(data: MutableList<ChoosePicBean>, intentType: Int) :
    BaseQuickAdapter<ChoosePicBean, BaseViewHolder>(R.layout.item_choose_pic, data) {

    init {
        addChildClickViewIds(R.id.item_jigsaw_selected)
    }

    override fun convert(holder: BaseViewHolder, item: ChoosePicBean) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.item_jigsaw_image))
        holder.getView<ImageView>(R.id.item_jigsaw_selected).isSelected = item.isChecked
    }
}
