/*
 * Binds each transport bill bean to a row, putting its name in a text view and handing its image
 * URL to the row's ImageManageView.
 */
package com.vellario.tms.adapters

import android.content.Context

import com.vellario.common.beans.TransportBillBean
import com.vellario.common.widgets.customview.ImageManageView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 运费单适配器
 */
class TransportBillAdapter(context: Context) : CommonRecyclerAdapter<TransportBillBean>(context) {

    override fun getViewId() = R.layout.item_of_transport_bill

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layout = holder.get<ImageManageView>(R.id.layout_picture)
        // Reads straight from the base adapter's list by position, so the list must hold a bean at
        // every bound position.
        val item = mList[position]
        // The name view id comes from com.vellario.staff.R, not this module's R.
        holder.setText(com.vellario.staff.R.id.tv_name, item.name)
        layout.setImage(item.imageUrl)
    }
}
