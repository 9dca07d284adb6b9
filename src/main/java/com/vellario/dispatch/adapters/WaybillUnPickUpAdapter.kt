/*
 * Binds each WaybillBean to a row for waybills that are not yet picked up. onBindViewHolder reads
 * the bean at the given position, fills the text fields, and shows or hides sections and buttons
 * based on the bean's operate flags. It passes the route and goods summary to the row's PathView.
 * Every tappable control forwards its click, with the bean and position, to the shared
 * onHolderClick callback.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class WaybillUnPickUpAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId() = R.layout.item_of_dispatch_waybill_un_pick_up

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutPath = holder.get(R.id.layout_path) as PathView
        val bean = mList[position]
        // The button divider shows when any of cancel, staff audit or set-expected-time is
        // allowed; driverAuditAble is not counted. For example, with only setExpectTimeAble true,
        // line_btn is visible while both buttons stay hidden.
        var visibleButtonLayout = false
        if (bean.operate?.cancelAble == true || bean.operate?.staffAuditAble == true || bean.operate?.setExpectTimeAble == true) {
            visibleButtonLayout = true
        }

        holder.setText(R.id.tv_car_number, bean.camionPlateNo)
            .setText(R.id.tv_driver_name, bean.driverName)
            .setText(R.id.tv_waybill_no, bean.waybillNo)
            .setText(R.id.tv_warning, bean.warning)
            .setText(R.id.tv_status, bean.statusName)
            .setText(R.id.tv_pick_up_time, if (bean.requireSendTime == null) "--" else bean.requireSendTime!!)
            .setText(R.id.tv_remain_time, bean.almostTime)
            .setText(R.id.tv_arrive_time, bean.expectTime)
            .setVisible(R.id.layout_warning, StringUtil.isNotBlank(bean.warning))
            .setVisible(R.id.layout_status, StringUtil.isEquals(bean.statusName, "已签到"))
            .setVisible(R.id.layout_remain_time, StringUtil.isNotBlank(bean.almostTime))
            .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(bean.expectTime))
            .setVisible(R.id.btn_cancel_waybill, bean.operate?.cancelAble ?: false)
            .setVisible(R.id.btn_review_pick_up, bean.operate?.staffAuditAble ?: false)
            .setVisible(R.id.layout_wait_confirm, bean.operate?.driverAuditAble ?: false)
            .setVisible(R.id.line_btn, visibleButtonLayout)

        layoutPath.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            bean.sendGoodsListStr
        )

        // While driver confirmation is pending, the address row shows the receiver's address,
        // name, phone and icon. Otherwise it shows the sender's. The name and phone are joined by
        // two tabs.
        if (bean.operate?.driverAuditAble == true) {
            holder.setText(R.id.tv_send_address, bean.receiveAllAddress)
                .setText(R.id.tv_send_user, "${bean.receiveName}\t\t${bean.receiveTel}")
                .setImageResource(R.id.iv_send_address, R.mipmap.icon_receive)
        } else {
            holder.setText(R.id.tv_send_address, bean.sendAllAddress)
                .setText(R.id.tv_send_user, "${bean.sendName}\t\t${bean.sendTel}")
                .setImageResource(R.id.iv_send_address, R.mipmap.icon_send)
        }

        (holder.get(R.id.iv_call) as AppCompatImageView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }

        (holder.get(R.id.btn_cancel_waybill) as AppCompatTextView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }

        (holder.get(R.id.btn_review_pick_up) as ConstraintLayout).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }

        (holder.get(R.id.layout_wait_confirm) as LinearLayout).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }

        (holder.get(R.id.iv_call_send) as AppCompatImageView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }

    }
}
