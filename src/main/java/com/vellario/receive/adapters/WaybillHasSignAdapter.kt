/*
 * Binds each signed WaybillBean to a row. The row shows the waybill number, plate and driver, a
 * PathView with the send and receive points and goods string, and a complaint button. The
 * call-driver icon, the check-evaluation text and the complaint button all call onHolderClick with
 * the same bean and position, so the receiver tells them apart by the view passed in.
 */
package com.vellario.receive.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.receive.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 已签收运单的适配器
 */
class WaybillHasSignAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_receive_waybill_has_sign
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layout_path = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]
        holder.setText(R.id.tv_waybill_no, bean.waybillNo)
            .setText(R.id.tv_car_number, bean.camionPlateNo)
            .setText(R.id.tv_driver_name, bean.driverName)
            .setVisible(R.id.btn_complaint, bean.operate?.complainAble ?: false)    //是否可投诉
        layout_path.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, bean.sendGoodsListStr)
        // Listeners are set again on every bind, so a recycled holder reports its current bean and
        // position.
        holder.get<AppCompatImageView>(R.id.iv_call_driver).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatTextView>(R.id.tv_check_evaluation).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatTextView>(R.id.btn_complaint).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
