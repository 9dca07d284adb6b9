/*
 * Renders dispatched orders as list rows. Each OrderBean fills the client, order number, status
 * and waybill fields, and its route goes to a PathView. The cancel button and the waybill number
 * both report taps through the same onHolderClick callback.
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

class OrderHasDispatchAdapter(context: Context) : CommonRecyclerAdapter<OrderBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_order_has_dispatch
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layout_path = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]
        // orderTime is shown with the 下单 suffix, and the cancel area shows only for orders with
        // cancelAble set.
        holder.setText(R.id.tv_name, bean.clientAbbr)
            .setText(R.id.tv_code, bean.orderNo)
            .setText(R.id.tv_time, "${bean.orderTime}下单")
            .setText(R.id.tv_status, bean.orderWaybillStatusName)
            .setText(R.id.tv_dispatch_time, bean.orderWaybillDate)
            .setText(R.id.tv_waybill_no, bean.orderWaybillNo)
            .setVisible(R.id.layout_cancel, bean.cancelAble)
        // Send and receive address parts go in that order, then goods names joined with commas,
        // then the plate number.
        layout_path.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            StringUtil.combineList(bean.goodsList,","),
            bean.camionPlateNo
        )
        // 取消按钮
        val btn_cancel = holder.get<AppCompatTextView>(R.id.btn_cancel_order)
        // Both taps pass the same bean and position, so the callback tells them apart by the
        // clicked view.
        btn_cancel.setOnClickListener { clickView ->
            onHolderClick?.onHolderClick(clickView, bean, position)
        }
        // 运单号点击
        val tv_waybill_no = holder.get<AppCompatTextView>(R.id.tv_waybill_no)
        tv_waybill_no.setOnClickListener { clickView ->
            onHolderClick?.onHolderClick(clickView, bean, position)
        }
    }
}
