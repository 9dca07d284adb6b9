/*
 * Binds each payment collection record row, filling in the paid amount, creation time and payment
 * method name.
 */
package com.vellario.tms.adapters

import android.content.Context

import com.vellario.common.beans.BillCollectRecordBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * @description : 收款记录
 */
class BillCollectRecordAdapter(context: Context) : CommonRecyclerAdapter<BillCollectRecordBean?>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast turns the nullable element type of the base list into a non-null bean before
        // its fields are read.
        val data: BillCollectRecordBean = mList[position] as BillCollectRecordBean
        // The divider is hidden only on the last row. For example, with 3 items rows 0 and 1 show
        // it, and row 2 hides it because 2 equals itemCount minus 1.
        holder.setText(R.id.tv_receive_money, data.payMoney.toString())
                .setText(R.id.tv_time, data.createTime)
                .setText(R.id.tv_pay_method, data.paymentModeName)
                .setVisible(R.id.line, position != itemCount - 1)
    }

    override fun getViewId(): Int {
        return R.layout.item_of_bill_collect_record
    }

}
