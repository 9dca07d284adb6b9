/*
 * Binds reconciled-bill items into recycler rows: freight, route, vehicle and driver, pickup time,
 * and a tag/value list built from the bean's clientContent. Tapping a list entry's right icon
 * opens the client waybill detail screen through ARouter. The call and consult buttons forward
 * their clicks to onHolderClick, which can tell them apart by the clicked view.
 */
package com.vellario.client.adapters

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.common.beans.BillBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.widgets.customview.TagValueListView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * 已对账
 */
class BillHasReconciliationAdapter constructor(context: Context) : CommonRecyclerAdapter<BillBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_client_bill_has_reconciliation
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        val list: TagValueListView = holder.get(R.id.list_has_reconciliation) as TagValueListView
        //运费
        holder.setText(R.id.tv_money, "${bean.amountPay}")
                //路程
                .setText(R.id.tv_address, "${bean.sendSimpleAddress}-${bean.receiveSimpleAddress}")
                //车主信息
                .setText(R.id.tv_user, "${bean.camionPlateNo}\t${bean.driverName}")
                //提货时间
                .setText(R.id.tv_pick_up_time, "${bean.sendCheckInTime}提货")
        // The tag list is replaced on every bind, so a recycled row never keeps another bill's
        // entries.
        list.replaceList(bean!!.clientContent)
        list.setOnRightIconClickListener(object : TagValueListView.OnRightIconClickListener {
            override fun onClick(view: View, t: TagValueBean, which: Int) {
                // Only the entry whose value equals the bill's orderWaybillNo navigates; icons on
                // other entries do nothing. The detail screen receives the bill id, or an empty
                // string if it is null, along with the bill status.
                if (StringUtil.isEquals(t!!.value, bean!!.orderWaybillNo)) {
                    ARouter.getInstance().build("/common/DetailForClientActivity")
                            .withString("WAYBILL_ID", bean!!.id ?: "")
                            .withInt("WAYBILL_STATUS", bean!!.status)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
                }
            }
        })
        //问询司机
        holder.get<AppCompatImageView>(R.id.iv_call_driver)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // Both this button and the consult button pass the same bean and position, so the
                // handler must branch on the view it receives.
                onHolderClick?.onHolderClick(p0, bean, position)
            }
        })
        //联系司机
        holder.get<LinearLayout>(R.id.btn_consultative)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                onHolderClick?.onHolderClick(p0, bean, position)
            }
        })
    }
}
