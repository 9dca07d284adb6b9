/*
 * Lists the orders linked to a task, binding each TaskIncludeOrderBean from the inherited mList
 * into item_of_task_include_order and reporting order-number taps through the inherited
 * onHolderClick.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.TaskIncludeOrderBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 任务关联的订单列表适配器
 */
class TaskOrderAdapter(context: Context) : CommonRecyclerAdapter<TaskIncludeOrderBean>(context){

    override fun getViewId(): Int = R.layout.item_of_task_include_order

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]

        // Count and unit are joined with no separator, so 3 and "kg" give "3kg". The divider is
        // hidden only on the last row, for example position 4 of 5 items.
        holder.setText(R.id.tv_order_number, bean.orderNo)
            .setText(R.id.tv_order_count, "${bean.goodsNum}${bean.goodsUnit}")
            .setText(R.id.tv_path, bean.sendAddress + "-" + bean.reciveAddress)
            .setText(R.id.tv_create_time, bean.createTime)
            .setVisible(R.id.line, position != itemCount - 1)

        // Only the order-number text is clickable, and the safe call makes the tap do nothing when
        // no listener is set.
        holder.get<AppCompatTextView>(R.id.tv_order_number).setOnClickListener { onHolderClick?.onHolderClick(it, bean, position) }
    }
}
