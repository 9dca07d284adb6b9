/*
 * Binds each transport bill bean to an UploadTransportBillView row, along with its position, and
 * passes on one shared picture-operation listener.
 */
package com.vellario.tms.adapters

import android.content.Context

import com.vellario.common.beans.TransportBillBean
import com.vellario.tms.R
import com.vellario.tms.widgets.customview.UploadTransportBillView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 上传运费单适配器
 */
class UploadTransportBillAdapter(context: Context) : CommonRecyclerAdapter<TransportBillBean>(context) {
    var onPictureOperateListener: UploadTransportBillView.OnPictureOperateListener? = null

    override fun getViewId() = R.layout.item_of_upload_transport_bill

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = mList[position]
        val layout = holder.get<UploadTransportBillView>(R.id.layout_upload_bill)
        layout.initData(position, item)
        // The listener is copied at bind time, so setting onPictureOperateListener later only
        // reaches rows bound afterwards.
        layout.onPictureOperateListener = onPictureOperateListener
    }
}
