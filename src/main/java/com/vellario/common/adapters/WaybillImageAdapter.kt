/*
 * Shows a waybill's uploaded files as rounded thumbnails loaded by Glide from each UploadFileBean
 * url, with a placeholder image until loading ends, and passes taps on a thumbnail to the owner's
 * onHolderClick.
 */
package com.vellario.common.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.common.R
import com.vellario.common.beans.UploadFileBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.image.GlideUtil

class WaybillImageAdapter(context: Context) : CommonRecyclerAdapter<UploadFileBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_waybill_image
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val ivContent: AppCompatImageView = holder.get(R.id.iv_content)

        GlideUtil.loadRoundedImage(mContext, ivContent, mList[position].url, R.mipmap.bmp_picture, 4)

        // The divider is hidden only on the last row: with 3 items, rows 0 and 1 show it and row 2
        // does not.
        holder.setVisible(R.id.line, position != itemCount - 1)

        ivContent.setOnClickListener {
            val onHolderClick = this.onHolderClick
            onHolderClick?.onHolderClick(it, mList[position], position)
        }

    }

}
