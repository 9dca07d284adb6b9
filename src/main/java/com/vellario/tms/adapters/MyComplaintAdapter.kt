/*
 * Binds complaint records to item_of_my_complaint rows. Each row shows the waybill number, the
 * status text, the content and the creation date. The complaint's handling-log list is handed to
 * an embedded ComplaintLogView.
 */
package com.vellario.tms.adapters

import android.content.Context
import com.vellario.common.beans.ComplaintBean
import com.vellario.common.widgets.customview.ComplaintLogView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class MyComplaintAdapter(context: Context) : CommonRecyclerAdapter<ComplaintBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val view = holder.get<ComplaintLogView>(R.id.layout_log)
        val bean = mList[position]
        holder
            .setText(com.vellario.chat.R.id.tv_waybill_code, mContext.getString(R.string.text_waybill_code2, bean.waybillNo))
            .setText(R.id.tv_status, bean.stateStr)
            .setText(com.vellario.chat.R.id.tv_content, bean.content)
            .setText(R.id.tv_create_time, bean.createDate)
        // A null log list is passed on as an empty list, so the log view is always given a list.
        view.replaceList(bean.complaintDealLogs ?: emptyList())
    }

    override fun getViewId(): Int =
        R.layout.item_of_my_complaint
}
