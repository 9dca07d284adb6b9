/*
 * Binds each reconciled bill row with its payable amount, route, vehicle and driver, pickup time,
 * and a tag/value list filled from the bill's unReconciliation entries. Tapping an entry's right
 * icon can open the waybill detail screen through ARouter. The phone icon and the negotiation
 * button both send the view, bean and position to the same inherited click callback.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.BillBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.widgets.customview.TagValueListView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * @description : 账单-已对账
 */
class BillHasReconciliationAdapter(context: Context) : CommonRecyclerAdapter<BillBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data: BillBean = mList[position]
        val reconciliationListView: TagValueListView = holder.get(R.id.list_has_reconciliation) as TagValueListView
        // Sender and receiver short addresses are joined with a hyphen, plate and driver with a
        // tab, and the pickup time gets the 提货 suffix.
        holder.setText(R.id.tv_receive_money, data.amountPay.toString())
                .setText(R.id.tv_address, data.sendSimpleAddress + "-" + data.receiveSimpleAddress)
                .setText(R.id.tv_user, data.camionPlateNo + "\t" + data.driverName)
                .setText(R.id.tv_pick_goods_time, data.sendCheckInTime + "提货")
        // The list contents and icon listener are replaced on every bind, so a recycled row shows
        // only this bill's entries.
        reconciliationListView.replaceList(data.unReconciliation)
        // 点击运单号进入运单详情
        reconciliationListView.setOnRightIconClickListener(object : TagValueListView.OnRightIconClickListener {
            override fun onClick(view: View, t: TagValueBean, which: Int) {
                // Navigation happens only when the tapped entry's value equals the bill's waybill
                // number. The bill's status goes along with its id, and a missing id becomes an
                // empty string.
                if (StringUtil.isEquals(t.value, data.orderWaybillNo)) {
                    ARouter.getInstance().build("/common/DetailActivity")
                            .withString("WAYBILL_ID", data.id ?: "")
                            .withInt("WAYBILL_STATUS", data.status)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
                }
            }
        })
        val ivCallDriver: AppCompatImageView = holder.get(R.id.iv_call_driver) as AppCompatImageView
        ivCallDriver.setOnClickListener { v -> if (onHolderClick != null) onHolderClick!!.onHolderClick(v, data, position) }
        val btnConsultative: LinearLayout = holder.get(R.id.btn_consultative) as LinearLayout
        // Because this shares one callback with the phone icon, the receiver has to tell the two
        // apart by the clicked view.
        btnConsultative.setOnClickListener { v -> if (onHolderClick != null) onHolderClick!!.onHolderClick(v, data, position) }
    }

    override fun getViewId(): Int {
        return R.layout.item_of_bill_has_reconciliation
    }

}
