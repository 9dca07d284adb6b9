/*
 * Binds each order to a row showing the client, order number, order time and a route view. A row
 * with a non-blank finish time shows its finish and waybill sections, and any other row shows the
 * cancel section. Clicks on the waybill number and on the copy button both go to the shared
 * onHolderClick callback with the bean and position, so the listener has to tell them apart by the
 * clicked view.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.OrderBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class OrderOtherAdapter(context: Context) : CommonRecyclerAdapter<OrderBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_order_other
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutPath = holder.get(R.id.layout_path) as PathView
        val bean = mList[position]
        holder.setText(R.id.tv_name, bean.clientAbbr)
                .setText(R.id.tv_code, bean.orderNo)
                .setText(R.id.tv_time, bean.orderTime + "下单")
                .setVisible(R.id.layout_copy, bean.copyAble)
        // Both branches set all three toggled sections, because a recycled holder keeps the
        // visibility of the last row it showed; leaving one unset would show a stale section.
        if (StringUtil.isNotBlank(bean.finishTime)) {
            holder.setText(R.id.tv_finish_time, bean.finishTime)
                    .setText(R.id.tv_waybill_no, bean.orderWaybillNo)
                    .setVisible(R.id.layout_finish, true)
                    .setVisible(R.id.layout_order_no, true)
                    .setVisible(R.id.layout_cancel, false)
            (holder.get(R.id.tv_waybill_no) as AppCompatTextView).setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        } else {
            holder.setText(R.id.tv_cancel_time, bean.cancelTime)
                    .setVisible(R.id.layout_finish, false)
                    .setVisible(R.id.layout_order_no, false)
                    .setVisible(R.id.layout_cancel, true)
        }
        // The goods list is joined with commas into a single string for the route view.
        layoutPath.refreshData(bean.sendFirst, bean.sendSecond,
                bean.reciveFirst, bean.reciveSecond,
                StringUtil.combineList(bean.goodsList, ","))
        (holder.get(R.id.btn_copy_order) as AppCompatTextView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
