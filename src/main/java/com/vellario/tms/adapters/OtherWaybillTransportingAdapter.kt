/*
 * Binds each WaybillBean in the base adapter's mList to one row of
 * item_of_waybill_other_transporting, for waybills listed under the transporting tab.
 * onBindViewHolder fills the header text and picks either the receiver's or the sender's address
 * block. It then hands the time rows and the protocol entry to initContent, which branches on the
 * waybill status. It also refreshes the route PathView. Clicks on the address icon, the two call
 * icons, the driver name and the protocol layout are all passed to the shared onHolderClick with
 * the row's entity and position.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.widgets.customview.PathView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * 运单列表 - 运输中的运单
 */
class OtherWaybillTransportingAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutPath = holder.get<PathView>(R.id.layout_path)
        val entity = mList[position]
        // The warning layout is shown only when the warning text is non-blank; initContent checks
        // the same field to decide whether to show the remaining-time row.
        holder.setText(R.id.tv_pay_method, entity.statusName)
                .setText(R.id.tv_wb_no, entity.waybillNo)
                .setText(R.id.tv_warning, entity.warning)
                .setText(R.id.tv_dispatcher, entity.staffName)
                .setText(R.id.tv_car_number, entity.camionPlateNo)
                .setText(R.id.tv_driver_name, entity.driverName)
                .setVisible(R.id.layout_warning, StringUtil.isNotBlank(entity.warning))

        // The receiver's block is shown when the status is TRANSPORTING or when any of the three
        // operate flags is true. A null operate makes each flag check false. For example, an
        // UN_PICK_UP waybill with driverAuditAble true still shows the receive address and icon.
        if (entity.status == WaybillStatus.TRANSPORTING.key || entity.operate?.driverAuditAble == true ||
                entity.operate?.receiveCheckInAble == true || entity.operate?.addReceiveBillAble == true) {
            holder.setText(R.id.tv_send_address, entity.receiveAllAddress)
                    .setText(R.id.tv_send_name, entity.receiveName + "\t\t" + entity.receiveTel)
                    .setImageResource(R.id.icon_send, R.mipmap.icon_receive)
        } else {
            holder.setText(R.id.tv_send_address, entity.sendAllAddress)
                    .setText(R.id.tv_send_name, entity.sendName + "\t\t" + entity.sendTel)
                    .setImageResource(R.id.icon_send, R.mipmap.icon_send)
        }

        initContent(holder, entity, position)

        layoutPath.refreshData(entity.sendFirst, entity.sendSecond, entity.reciveFirst, entity.reciveSecond, entity.carrierPayablePriceStr)

        // All four listeners send the clicked view itself, so a single onHolderClick handler has
        // to tell the actions apart by that view's id.
        holder.get<AppCompatImageView>(R.id.iv_send_address).setOnClickListener {
            onHolderClick?.onHolderClick(it, entity, position)
        }
        holder.get<AppCompatImageView>(R.id.iv_call_send).setOnClickListener {
            onHolderClick?.onHolderClick(it, entity, position)
        }
        holder.get<AppCompatImageView>(R.id.iv_call_dispatcher).setOnClickListener {
            onHolderClick?.onHolderClick(it, entity, position)
        }
        holder.get<AppCompatTextView>(R.id.tv_driver_name).setOnClickListener {
            onHolderClick?.onHolderClick(it, entity, position)
        }
    }

    override fun getViewId(): Int {
        return R.layout.item_of_waybill_other_transporting
    }

    /**
     * 初始化底部内容
     */
    private fun initContent(holder: BaseViewHolder, entity: WaybillBean, position: Int) {
        // Each branch sets the label and time for its status and decides which optional rows
        // (remaining time, on-load time, expected arrival) are visible.
        when (entity.status) {
            WaybillStatus.UN_PICK_UP.key -> {
                holder.setText(R.id.tv_time_tag, "提货时间要求")
                        .setText(R.id.tv_time, entity.requireSendTime)
                        .setVisible(R.id.layout_on_load_time, false)
                // The remaining pick-up time appears only when sendCheckInAble is true and there
                // is no warning, so a warning and a countdown never show together.
                if (entity.operate?.sendCheckInAble == true) {
                    holder.setVisible(R.id.layout_surplus_time, StringUtil.isBlank(entity.warning))
                            .setText(R.id.tv_surplus_time, entity.almostTime)
                } else {
                    holder.setVisible(R.id.layout_surplus_time, false)
                }
                // Expected arrival appears only when waitForAudit is true and expectTime is
                // non-blank; a null operate hides it.
                if (entity.operate?.waitForAudit == true) {
                    holder.setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(entity.expectTime))
                            .setText(R.id.tv_arrive_time, entity.expectTime)
                } else {
                    holder.setVisible(R.id.layout_arrive_time, false)
                }
            }

            WaybillStatus.TRANSPORTING.key -> {//运输中  只展示 签收时间要求、预计到货时间
                holder.setText(R.id.tv_time_tag, "签收时间要求")
                        .setText(R.id.tv_time, entity.requireReceiveTime)
                        .setVisible(R.id.layout_surplus_time, false)
                        .setVisible(R.id.layout_on_load_time, false)
                        .setText(R.id.tv_on_load_time, entity.pastTime)
                        .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(entity.expectTime))
                        .setText(R.id.tv_arrive_time, entity.expectTime)
            }

            // Remaining sign-off time follows the same rule as pick-up: it is visible only while
            // the warning is blank.
            WaybillStatus.UN_SIGN.key -> {//待签收：只展示 签收时间要求、剩余签收时间
                holder.setText(R.id.tv_time_tag, "签收时间要求")
                        .setText(R.id.tv_time, entity.requireReceiveTime)
                        .setVisible(R.id.layout_surplus_time, StringUtil.isBlank(entity.warning))
                        .setText(R.id.tv_surplus_time, entity.almostTime)
                        .setVisible(R.id.layout_on_load_time, false)
                        .setText(R.id.tv_on_load_time, entity.pastTime)
                        .setVisible(R.id.layout_arrive_time, false)
            }
        }

        val layoutOfProtocol = holder.get<LinearLayout>(R.id.layout_protocol)
        // The click listener is attached only when the protocol entry is visible, so a hidden
        // entry forwards no click.
        if (entity.operate?.driverAuditAble == true) {
            layoutOfProtocol.visibility = View.VISIBLE
            layoutOfProtocol.setOnClickListener {
                onHolderClick?.onHolderClick(it, entity, position)
            }
        } else {
            layoutOfProtocol.visibility = View.GONE
        }

    }
}
