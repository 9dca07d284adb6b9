/*
 * Binds each WaybillBean into one row of the driver's waybill list. onBindViewHolder fills the
 * shared text first and then picks whether to show the receiver's or the sender's contact details.
 * It then calls initContent for the time rows that depend on status, refreshes the PathView route,
 * wires the icon clicks and finally calls initBtn for the action buttons. Every clickable view
 * sends the same onHolderClick(view, bean, position) call, so the listener must tell actions apart
 * by the view it receives. Listeners are attached again on every bind, so a recycled row always
 * reports its current bean.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.vellario.common.beans.WaybillBean
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.widgets.customview.PathView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 *
 * 我的运单 状态为运输中的的Adapter
 *
 *
 */

class MyWaybillTransportingAdapter(context: Context) :
    CommonRecyclerAdapter<WaybillBean>(context) {
    /**
     * The row layout id that CommonRecyclerAdapter uses for every item.
     */
    override fun getViewId(): Int {
        return R.layout.item_of_waybill_my_transporting
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        // A null entry in mList at this position throws NullPointerException because of the !!
        // operator.
        val bean = mList[position]!!

        // The warning block is shown only when warning is not blank, and it is hidden again
        // otherwise, so a recycled row never keeps an old warning visible.
        holder
            .setText(R.id.tv_pay_method, bean.statusName)
            .setText(R.id.tv_wap_number, bean.waybillNo)
            .setText(R.id.tv_warning, bean.warning)
            .setText(R.id.tv_dispatcher, bean.staffName)
            .setVisible(R.id.layout_warning, StringUtil.isNotBlank(bean.warning))

        when {
            // The receiver is shown when the status is TRANSPORTING or when any of
            // driverAuditAble, receiveCheckInAble or addReceiveBillAble is true. A null operate
            // makes each flag test false. For example, UN_PICK_UP with receiveCheckInAble true
            // still shows the receiver, and UN_PICK_UP with operate null shows the sender. The
            // name and phone number are joined by two tab characters.
            bean.status == WaybillStatus.TRANSPORTING.key || bean.operate?.driverAuditAble == true || bean.operate?.receiveCheckInAble == true || bean.operate?.addReceiveBillAble == true -> {
                holder.setText(R.id.tv_send_address, bean.receiveAllAddress)//收
                    .setText(
                        R.id.tv_send_name,
                        bean.receiveName + "\t\t" + bean.receiveTel
                    )//收
                    .setImageResource(R.id.icon_send, R.mipmap.icon_receive)//收

            }
            else -> {
                // In every other case the same three views show the sender's address, name, phone
                // and the send icon.
                holder
                    .setText(R.id.tv_send_address, bean.sendAllAddress)//发
                    .setText(R.id.tv_send_name, bean.sendName + "\t\t" + bean.sendTel)//发
                    .setImageResource(R.id.icon_send, R.mipmap.icon_send)//发
            }
        }


        initContent(holder, bean)


        // The route view takes the two send fields, then the two receive fields, then the carrier
        // payable price string, in that order.
        pathView.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            bean.carrierPayablePriceStr
        )


        // The button label depends only on whether expectTime is not blank. When it is set the
        // label offers to change the arrival time, and otherwise it offers to set it.
        if (StringUtil.isNotBlank(bean.expectTime)) {
            holder.setText(R.id.tv_set_arrive_time, "改到达时间")
        } else {
            //没有预计送达时间显示设置到达时间
            holder.setText(R.id.tv_set_arrive_time, "设到达时间")
        }

        // The address icon, the sender call icon and the dispatcher call icon all forward to one
        // callback, so the handler must switch on the clicked view's id.
        holder
            .get<AppCompatImageView>(R.id.iv_send_address)
            .setOnClickListener { v -> onHolderClick?.onHolderClick(v, bean, position) }
        holder
            .get<AppCompatImageView>(R.id.iv_call_send)
            .setOnClickListener { v -> onHolderClick?.onHolderClick(v, bean, position) }

        holder
            .get<AppCompatImageView>(R.id.iv_call_dispatcher)
            .setOnClickListener { v -> onHolderClick?.onHolderClick(v, bean, position) }

        //按钮
        initBtn(holder, bean, position)
    }

    /**
     * 设置component根据模块显示布局
     */
    private fun initContent(holder: BaseViewHolder, bean: WaybillBean) {
        // The only cases are UN_PICK_UP, TRANSPORTING and UN_SIGN. Any other status leaves these
        // views exactly as they were.
        when (bean.status) {
            WaybillStatus.UN_PICK_UP.key -> {//待提货
                holder.setText(R.id.tv_time_tag, "提货时间要求")
                    .setText(R.id.tv_time, bean.requireSendTime)
                    .setVisible(R.id.layout_on_load_time, false)//隐藏已提货

                // The remaining pick-up time shows only when sendCheckInAble is true and warning
                // is blank. A null almostTime is shown as "--".
                if (bean.operate?.sendCheckInAble == true) {
                    holder.setVisible(R.id.layout_surplus_time, StringUtil.isBlank(bean.warning))//剩余提货时间
                        .setText(R.id.tv_surplus_time, bean.almostTime ?: "--")//剩余提货时间
                } else {
                    holder.setVisible(R.id.layout_surplus_time, false)
                }

                // The expected arrival row needs waitForAudit to be true and expectTime to be
                // non-blank. With expectTime "" the row stays hidden even while an audit is
                // pending.
                if (bean.operate?.waitForAudit == true) {
                    holder.setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(bean.expectTime))//预计送达
                        .setText(R.id.tv_arrive_time, bean.expectTime ?: "--")//预计送达
                } else {
                    holder.setVisible(R.id.layout_arrive_time, false)
                }
            }


            // The already-picked-up time text is filled in, but its layout is set to hidden. The
            // expected arrival row follows expectTime alone.
            WaybillStatus.TRANSPORTING.key ->//运输中(已提货)
                holder.setText(R.id.tv_time_tag, "签收时间要求")
                    .setText(R.id.tv_time, bean.requireReceiveTime ?: "--")//签收时间要求
                    .setVisible(R.id.layout_surplus_time, false)//隐藏剩余提货时间
                    .setVisible(R.id.layout_on_load_time, false)//已提货
                    .setText(R.id.tv_on_load_time, bean.pastTime ?: "--")//已提货

                    .setVisible(
                        R.id.layout_arrive_time,
                        StringUtil.isNotBlank(bean.expectTime)
                    )//预计送达
                    .setText(R.id.tv_arrive_time, bean.expectTime ?: "--")//预计送达

            // The remaining sign-off time appears whenever warning is blank, with no operate flag
            // checked. The expected arrival row is always hidden for this status.
            WaybillStatus.UN_SIGN.key ->//待签收
                holder.setText(R.id.tv_time_tag, "签收时间要求")
                    .setText(R.id.tv_time, bean.requireReceiveTime ?: "--")//签收时间要求
                    .setVisible(R.id.layout_surplus_time, StringUtil.isBlank(bean.warning))//剩余签收时间
                    .setText(R.id.tv_surplus_time, bean.almostTime ?: "--")//剩余签收时间
                    .setVisible(R.id.layout_on_load_time, false)//已提货
                    .setText(R.id.tv_on_load_time, bean.pastTime ?: "--")//已提货
                    .setVisible(R.id.layout_arrive_time, false)//预计送达

            else -> {
            }
        }
    }

    /**
     * 初始化填写运单回单模块按钮显示，判定是否可以点击
     */
    private fun initBtn(holder: BaseViewHolder, bean: WaybillBean, position: Int) {
        // The waitForAudit flag also controls the time rows in initContent. Here it decides
        // between the waiting-for-dispatcher text and the whole button strip.
        val layoutBtn = holder.get<LinearLayout>(R.id.layout_btn)
        val tvWaitCheck = holder.get<AppCompatTextView>(R.id.tv_wait_for_dispatcher)
        // 状态为待审核时显示
        if (bean.operate?.waitForAudit == true) {
            // While an audit is pending, only the parent strip is hidden. The individual buttons
            // keep the visibility and listeners from their last bind.
            tvWaitCheck.visibility = View.VISIBLE
            layoutBtn.visibility = View.GONE
        } else {
            tvWaitCheck.visibility = View.GONE
            layoutBtn.visibility = View.VISIBLE
            // Each button below follows one rule: if its flag is true it is shown and gets a
            // listener, and otherwise it is GONE. A null operate therefore hides all of them.
            val btnUploadAbnormal = holder.get<AppCompatTextView>(R.id.btn_upload_abnormal)
            if (bean.operate?.upAbnormalAble == true) {
                btnUploadAbnormal.visibility = View.VISIBLE
                btnUploadAbnormal.setOnClickListener { view ->
                    onHolderClick?.onHolderClick(
                        view,
                        bean,
                        position
                    )
                }
            } else {
                btnUploadAbnormal.visibility = View.GONE
            }





            val btnChangeArrive = holder.get<ConstraintLayout>(R.id.btn_change_arrive_time)

            if (bean.operate?.setExpectTimeAble == true) {
                btnChangeArrive.visibility = View.VISIBLE
                btnChangeArrive.setOnClickListener { view ->
                    onHolderClick?.onHolderClick(
                        view,
                        bean,
                        position
                    )
                }
            } else {
                btnChangeArrive.visibility = View.GONE
            }

            // This button binds to btn_sign_of_pick_up and is controlled by sendCheckInAble.
            val btnSignOfReceive = holder.get<ConstraintLayout>(R.id.btn_sign_of_pick_up)
            if (bean.operate?.sendCheckInAble == true) {
                btnSignOfReceive.visibility = View.VISIBLE
                btnSignOfReceive.setOnClickListener { view ->
                    onHolderClick?.onHolderClick(
                        view,
                        bean,
                        position
                    )
                }
            } else {
                btnSignOfReceive.visibility = View.GONE
            }

            val btnPickUP = holder.get<ConstraintLayout>(R.id.btn_upload_pick_up)
            if (bean.operate?.addSendBillAble == true) {
                btnPickUP.visibility = View.VISIBLE
                btnPickUP.setOnClickListener { view ->
                    onHolderClick?.onHolderClick(
                        view,
                        bean,
                        position
                    )
                }
            } else {
                btnPickUP.visibility = View.GONE
            }

            // This button binds to btn_sign_of_receive and is controlled by receiveCheckInAble.
            val btnSinOfSign = holder.get<ConstraintLayout>(R.id.btn_sign_of_receive)

            if (bean.operate?.receiveCheckInAble == true) {
                btnSinOfSign.visibility = View.VISIBLE
                btnSinOfSign.setOnClickListener { view ->
                    onHolderClick?.onHolderClick(
                        view,
                        bean,
                        position
                    )
                }
            } else {
                btnSinOfSign.visibility = View.GONE
            }



            // The upload-sign-order button is controlled by addReceiveBillAble, the same flag that
            // also selects the receiver address above.
            val btnUploadSign = holder.get<ConstraintLayout>(R.id.btn_upload_sign_order)
            if (bean.operate?.addReceiveBillAble == true) {
                btnUploadSign.visibility = View.VISIBLE
                btnUploadSign.setOnClickListener { view ->
                    onHolderClick?.onHolderClick(
                        view,
                        bean,
                        position
                    )
                }
            } else {
                btnUploadSign.visibility = View.GONE
            }
        }


        // The protocol block is checked after the waitForAudit branch and does not depend on it,
        // so it can be visible while the button strip is hidden.
        val layoutCheckProtocol = holder.get<LinearLayout>(R.id.layout_check_protocol)

        if (bean.operate?.driverAuditAble == true) {
            layoutCheckProtocol.visibility = View.VISIBLE
            layoutCheckProtocol.setOnClickListener { view ->
                onHolderClick?.onHolderClick(
                    view,
                           bean,
                    position
                )
            }


            // Both the protocol layout and the inner btn_check_protocol send the click, so the
            // handler may receive either view for the same action.
            holder.get<AppCompatTextView>(R.id.btn_check_protocol)
                .setOnClickListener { view ->
                    onHolderClick?.onHolderClick(
                        view,
                        bean,
                        position
                    )
                }


        } else {
            // When driverAuditAble is not true, only the layout is hidden. The listeners set on an
            // earlier bind stay attached but cannot be reached while the layout is gone.
            layoutCheckProtocol.visibility = View.GONE
        }
    }
}
