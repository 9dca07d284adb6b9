/*
 * Shows complaint pictures in a recycler view. Each list item is an image URL string, and
 * GlideUtil loads it into the row's image view using the base adapter's context, passing a bundled
 * mipmap resource along with the URL.
 */
package com.vellario.common.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.common.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.image.GlideUtil

class ComplaintPictureAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {
    override fun getViewId(): Int =
        R.layout.item_of_complaint_picture

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val iv = holder.get<AppCompatImageView>(R.id.iv_picture)

        val url = mList[position]

        GlideUtil.loadImage(mContext, iv, url, R.mipmap.bmp_picture)
    }
}
