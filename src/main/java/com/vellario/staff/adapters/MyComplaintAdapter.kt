/*
 * Binds one complaint per list row: the header text comes straight from the bean, and the embedded
 * picture and handling-log views are handed the bean's lists on every bind.
 */
package com.vellario.staff.adapters

import android.content.Context

import com.vellario.common.beans.ComplaintBean
import com.vellario.common.widgets.customview.ComplaintLogView
import com.vellario.common.widgets.customview.ComplaintPictureView
import com.vellario.staff.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class MyComplaintAdapter(context: Context) :
    CommonRecyclerAdapter<ComplaintBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_staff_complaint
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val logView = holder.get<ComplaintLogView>(R.id.layout_log)
        val pictureView = holder.get<ComplaintPictureView>(R.id.layout_picture)

        val bean = mList[position]
        // The waybill number is shown through a formatted string resource rather than bare.
        holder.setText(R.id.tv_waybill_code, mContext.getString(R.string.text_waybill_code2, bean.waybillNo))
            .setText(R.id.tv_status, bean.stateStr)
            .setText(R.id.tv_type, bean.typeName)
            .setText(R.id.tv_content, bean.content)
            .setText(R.id.tv_create_time, bean.createDate)

        // A null image or log list is replaced with an empty one, so both views are still given a
        // list when the bean has none.
        pictureView.replaceList(bean.imgs ?: emptyList())
        logView.replaceList(bean.complaintDealLogs ?: emptyList())

    }
}
