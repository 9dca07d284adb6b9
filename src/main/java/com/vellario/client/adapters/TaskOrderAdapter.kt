/*
 * Lists the orders in a task, one TaskIncludeOrderBean per row, showing the order number, quantity
 * with unit, send-to-receive route and creation time.
 */
package com.vellario.client.adapters

import android.content.Context

import com.vellario.client.R
import com.vellario.common.beans.TaskIncludeOrderBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class TaskOrderAdapter(context: Context) :
  CommonRecyclerAdapter<TaskIncludeOrderBean>(context) {
  override fun getViewId(): Int = R.layout.item_of_client_task_include_order

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    val bean = mList[position]
    holder.setText(R.id.tv_order_number, bean.orderNo)
      .setText(R.id.tv_order_count, "${bean.goodsNum}${bean.goodsUnit}")
      .setText(R.id.tv_path, "${bean.sendAddress}-${bean.reciveAddress}")
      .setText(R.id.tv_create_time, bean.createTime)
      .setVisible(R.id.line, position != itemCount - 1)
  }
}
