/*
 * Binds one in-transit waybill per RecyclerView row, using the item layout from getViewId and the
 * WaybillBean list held by the base adapter. Each row gets its address, contact, time and vehicle
 * texts, a refreshed route PathView, and three tappable views (receiver call icon, dispatcher call
 * icon, driver name) that all report to the one onHolderClick listener, which tells them apart by
 * the view it receives.
 */
package com.vellario.client.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.client.R
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * @description 运送中
 */
class WaybillTransportingAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_client_waybill_transporting
    }

    /**
     * Rows are recycled, so every text, visibility and listener is set again on each bind rather
     * than kept from an earlier item.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]
        holder.setText(R.id.tv_waybill_no, bean.waybillNo)
                .setText(R.id.tv_receive_address, bean.receiveAllAddress)
                .setText(R.id.tv_receive_name, bean.receiveName + "\t\t" + bean.receiveTel)
                .setText(R.id.tv_pick_up_time, bean.staffConfirmAgreementTime)
                .setText(R.id.tv_require_sign_time, bean.requireReceiveTime?:"--")
                .setText(R.id.tv_on_load_time, bean.pastTime?:"--")
                .setText(R.id.tv_arrive_time, bean.expectTime?:"--")
                .setText(R.id.tv_dispatcher, bean.staffName)
                .setText(R.id.tv_car_number, bean.camionPlateNo)
                .setText(R.id.tv_driver_name, bean.driverName)
                .setVisible(R.id.layout_on_load_time,false)
                .setVisible(R.id.layout_arrive_time,StringUtil.isNotBlank(bean.expectTime))
        // Passes the sender's two address parts, then the receiver's two, then the goods summary,
        // in that order.
        pathView.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, bean.sendGoodsListStr)

        // Each listener captures this bind's bean and position; when no listener is set, the safe
        // call makes the tap do nothing.
        holder.get<AppCompatImageView>(R.id.iv_call_receive)
                .setOnClickListener {
                    onHolderClick?.onHolderClick(it, bean, position)
                }
        holder.get<AppCompatImageView>(R.id.iv_call_dispatcher)
                .setOnClickListener {
                    onHolderClick?.onHolderClick(it, bean, position)
                }
        holder.get<AppCompatTextView>(R.id.tv_driver_name)
                .setOnClickListener {
                    onHolderClick?.onHolderClick(it, bean, position)
                }
    }
}
