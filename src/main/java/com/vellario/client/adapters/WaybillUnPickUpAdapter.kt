/*
 * Binds one not-yet-accepted waybill per RecyclerView row from the base adapter's WaybillBean
 * list. Two flags on the bean's optional operate object shape the row: driverAuditAble shows the
 * protocol block and makes it tappable, and waitForAudit switches the shared address block between
 * sender and receiver details. The route PathView is refreshed from the same bean, and taps on the
 * call icons, the driver name and the protocol block all reach one onHolderClick listener with the
 * tapped view, bean and position.
 */
package com.vellario.client.adapters

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.client.R
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * @description 未接单
 */
class WaybillUnPickUpAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_client_waybill_un_pick_up
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        val linearLayout = holder.get<LinearLayout>(R.id.layout_protocol)
        val bean = mList[position]
        holder.setText(R.id.tv_waybill_no, bean.waybillNo)
                .setText(R.id.tv_require_send_time, bean.requireSendTime)
                .setText(R.id.tv_arrive_time, bean.expectTime)
                .setText(R.id.tv_dispatcher, bean.staffName)
                .setText(R.id.tv_car_number, bean.camionPlateNo)
                .setText(R.id.tv_driver_name, bean.driverName)
                .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(bean.expectTime))
        // A null operate counts as false here, so the protocol block stays hidden.
        if (bean.operate?.driverAuditAble == true) {
            linearLayout.visibility = View.VISIBLE
            linearLayout.setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        } else {
            // GONE is set explicitly because a recycled row may still show the block from an
            // earlier item that had the flag.
            linearLayout.visibility = View.GONE
        }
        // The same address, name and icon views serve either party: when waitForAudit is true they
        // show the receiver's address, name and phone with the receive icon, otherwise the
        // sender's with the send icon.
        if (bean.operate?.waitForAudit == true) {
            holder.setText(R.id.tv_send_address, bean.receiveAllAddress)
                    .setText(R.id.tv_send_name, bean.receiveName + "\t\t" + bean.receiveTel)
                    .setImageResource(R.id.icon_send, R.mipmap.icon_receive)
        } else {
            holder.setText(R.id.tv_send_address, bean.sendAllAddress)
                    .setText(R.id.tv_send_name, bean.sendName + "\t\t" + bean.sendTel)
                    .setImageResource(R.id.icon_send, R.mipmap.icon_send)
        }
        pathView.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, bean.sendGoodsListStr)
        // The listener gets this icon view itself, which lets it tell this tap apart from the
        // dispatcher and driver-name taps.
        holder.get<AppCompatImageView>(R.id.iv_call_send)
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
