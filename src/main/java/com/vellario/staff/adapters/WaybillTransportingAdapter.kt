/*
 * Binds in-transit waybills to list rows: receiver, pickup, timing, dispatcher and vehicle fields
 * are filled from the bean, and the send and receive points go to PathView. Three tappable
 * controls forward to the shared onHolderClick callback with the bean and its position.
 */
package com.vellario.staff.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.staff.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * 指派-运输中
 */
class WaybillTransportingAdapter(context: Context) :
    CommonRecyclerAdapter<WaybillBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_staff_waybill_transporting
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]
        holder.setText(R.id.tv_waybill_no, bean.waybillNo)
            .setText(R.id.tv_receive_address, bean.receiveAllAddress)
            .setText(R.id.tv_receive_name, bean.receiveName + "\t\t" + bean.receiveTel)
            .setText(R.id.tv_pick_up_time, bean.staffConfirmAgreementTime)
            .setText(R.id.tv_require_sign_time, bean.requireReceiveTime ?: "--")
            .setText(R.id.tv_on_load_time, bean.pastTime ?: "--")
            .setText(R.id.tv_arrive_time, bean.expectTime ?: "--")
            .setText(R.id.tv_dispatcher, bean.staffName)
            .setText(R.id.tv_car_number, bean.camionPlateNo)
            .setText(R.id.tv_driver_name, bean.driverName)
            .setVisible(R.id.layout_on_load_time, false)//隐藏装车时间
            .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(bean.expectTime))

        pathView.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, bean.sendGoodsListStr)

        holder.get<AppCompatImageView>(R.id.iv_call_receive).setOnClickListener {
            if (onHolderClick != null) {
                onHolderClick!!.onHolderClick(it, bean, position)
            }
        }
        holder.get<AppCompatImageView>(R.id.iv_call_dispatcher).setOnClickListener {
            if (onHolderClick != null) {
                onHolderClick!!.onHolderClick(it, bean, position)
            }
        }
        // The driver's name text, not an icon, is the third click path; handlers are set on every
        // bind so they capture this row's bean and position.
        holder.get<AppCompatTextView>(R.id.tv_driver_name).setOnClickListener {
            if (onHolderClick != null) {
                onHolderClick!!.onHolderClick(it, bean, position)
            }
        }
    }
}
