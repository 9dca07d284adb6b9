/*
 * Shows each UploadFileBean as a picture with a delete icon. Taps on either one go to the same
 * holder-click callback, and the receiver tells them apart by the view it is given.
 */
package com.vellario.common.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.vellario.common.R
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.widgets.customview.UploadPictureView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class UploadPictureAdapter (context: Context) : CommonRecyclerAdapter<UploadFileBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_upload_picture
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val picture = holder.get<UploadPictureView>(R.id.iv_picture)
        // A null url is passed as an empty string.
        picture.setImage(mList[position].url ?: "", false)
        holder.get<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
            // The item is read from mList when the tap happens, using the position captured at
            // bind time.
            onHolderClick?.onHolderClick(it,mList[position],position)
        }
        picture.setOnClickListener {
            onHolderClick?.onHolderClick(it,mList[position],position)
        }
    }
}
