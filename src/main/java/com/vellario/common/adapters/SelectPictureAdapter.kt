/*
 * Shows picture file paths as image items. Each path is loaded into its ImageView through
 * GlideUtil, with a default portrait placeholder.
 */
package com.vellario.common.adapters

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.vellario.common.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.image.GlideUtil

/**
 * 图片选择适配器
 */
class SelectPictureAdapter(context: Context, private val mImageSize: Int): CommonRecyclerAdapter<String>(context) {

    override fun getViewId(): Int = R.layout.item_of_select_picture

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = mList[position]

        val imageView = holder.get<ImageView>(R.id.iv_image)
        imageView.layoutParams = imageView.layoutParams as FrameLayout.LayoutParams

        // mImageSize is passed as both width and height, so every image is requested as a square
        // of that size.
        GlideUtil.loadImageForFile(mContext, imageView, item, R.mipmap.img_default_portrait, mImageSize, mImageSize)
    }
}
