/*
 * Shows one row per ComplaintLogBean with its deal content and creation date, filled through the
 * holder's chained setText calls, which each return the holder so the next call can follow.
 */
package com.vellario.common.adapters

import android.content.Context

import com.vellario.common.R
import com.vellario.common.beans.ComplaintLogBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class ComplaintLogAdapter(context: Context) : CommonRecyclerAdapter<ComplaintLogBean>(context) {
    override fun getViewId(): Int =
        R.layout.item_of_complaint_log

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        holder.setText(R.id.tv_value, bean.dealContent)
                .setText(R.id.tv_time, bean.createDate)
    }
}
