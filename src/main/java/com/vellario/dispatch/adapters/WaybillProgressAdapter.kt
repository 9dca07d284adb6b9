/*
 * Adapter for waybill progress entries that inflates item_of_dispatch_waybill_progress for each
 * WaybillProgressBean. Binding a row looks up its SeeBigImageView by iv_picture.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import com.vellario.common.beans.WaybillProgressBean
import com.vellario.common.widgets.customview.SeeBigImageView
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 运单流程图Adapter
 */
class WaybillProgressAdapter(context: Context) : CommonRecyclerAdapter<WaybillProgressBean>(context){

    override fun getViewId(): Int = R.layout.item_of_dispatch_waybill_progress

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val seeBigImageView = holder.get<SeeBigImageView>(R.id.iv_picture)
    }
}
