/*
 * Shows a waybill's images from a list of strings. Each string is loaded into a rounded thumbnail
 * through GlideUtil and opened in the ImagePreview viewer when tapped.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.image.GlideUtil

/**
 * 运单图片Adapter
 */
class WaybillImageAdapter(context: Context) : CommonRecyclerAdapter<String>(context){

    override fun getViewId(): Int = R.layout.item_of_waybill_image

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val imageView = holder.get<AppCompatImageView>(R.id.iv_content)
        GlideUtil.loadRoundedImage(mContext, imageView, mList[position], R.mipmap.icon_no_data, 8)

        // The divider is hidden only on the final row, where position equals itemCount - 1.
        holder.setVisible(R.id.line, position != itemCount - 1)

        // The preview shows just this one image, with the close and download buttons hidden and
        // drag-to-close enabled.
        imageView.setOnClickListener { ImagePreview.getInstance().setContext(mContext).setImage(mList[position]).setShowCloseButton(false)
            .setEnableDragClose(true).setShowDownButton(false).start() }
    }
}
