/*
 * Binds each estimated-freight bill row with its status, payable amount, route, vehicle and
 * driver, pickup time, and a tag/value list of freight items. Tapping an item's right icon opens
 * the waybill detail screen through ARouter. Tapping the phone icon hands the view, bean and
 * position to the click callback inherited from the base adapter, if one is set.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.View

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
 * @description : 账单-预估运费
 */
class BillEstimateFreightAdapter(context: Context) : CommonRecyclerAdapter<BillBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data: BillBean = mList[position]
        val estimateFreightListView: TagValueListView = holder.get(R.id.list_estimate_freight) as TagValueListView
        // The route joins the send and receive short addresses with a hyphen, plate and driver are
        // separated by a tab, and the pickup time gets the 提货 suffix appended.
        holder.setText(R.id.tv_status, data.statusName)
                .setText(R.id.tv_receive_money, data.amountPay.toString())
                .setText(R.id.tv_address, data.sendSimpleAddress + "-" + data.receiveSimpleAddress)
                .setText(R.id.tv_user, data.camionPlateNo + "\t" + data.driverName)
                .setText(R.id.tv_pick_goods_time, data.sendCheckInTime + "提货")
        // The freight list and its icon listener are reset on every bind, so a recycled row never
        // keeps the items or target of a previous bill.
        estimateFreightListView.replaceList(data.estimateFreight)
        // 点击运单号进入运单详情
        estimateFreightListView.setOnRightIconClickListener(object : TagValueListView.OnRightIconClickListener {
            override fun onClick(view: View, t: TagValueBean, which: Int) {
                // Only the entry whose value equals this bill's waybill number navigates; taps on
                // other entries' icons do nothing. A missing bill id is sent as an empty string.
                if (StringUtil.isEquals(t.value, data.orderWaybillNo)) {
                    ARouter.getInstance().build("/common/DetailActivity")
                            .withString("WAYBILL_ID", data.id ?: "")
                            .withInt("WAYBILL_STATUS", data.status)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
                }
            }
        })
        val ivCallDriver: AppCompatImageView = holder.get(R.id.iv_call_driver) as AppCompatImageView
        // When no onHolderClick listener is registered, the tap does nothing.
        ivCallDriver.setOnClickListener { v -> if (onHolderClick != null) onHolderClick!!.onHolderClick(v, data, position) }
    }

    override fun getViewId(): Int {
        return R.layout.item_of_bill_estimate_freight
    }

}
