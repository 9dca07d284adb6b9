/*
 * Binds each BillBean into a bill row showing amount, route, plate and driver, and pickup time,
 * plus a TagValueListView whose rows depend on the user type stored in SharedUtil. Tapping the
 * right icon of the list row whose value equals the bill's waybill number opens a waybill detail
 * screen through ARouter, and user type 7 gets the client detail screen. The call-driver icon is
 * passed on to the onHolderClick callback from the base adapter, so the hosting screen handles it.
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
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil

class BillIncludeWaybillAdapter(context: Context) : CommonRecyclerAdapter<BillBean>(context) {

    /**
     * Read once when the adapter is built, with a default of 1. It decides which list each row
     * shows, so a later change to the stored value does not affect binding until a new adapter is
     * created.
     */
    private val userType = SharedUtil.getInt("user_type", 1)

    override fun getViewId(): Int {
        return R.layout.item_of_bill_include_waybill
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        val list = holder.get(R.id.list_include_waybill) as TagValueListView
        holder.setText(R.id.tv_money, bean.amountPay.toString())
                .setText(R.id.tv_address, bean.sendSimpleAddress + "-" + bean.receiveSimpleAddress)
                .setText(R.id.tv_user, bean.camionPlateNo + "\t" + bean.driverName)
                .setText(R.id.tv_take_goods_time, bean.sendCheckInTime + "提货")
        // User type 7 is shown the client content
        if (userType == 7) {
            list.replaceList(bean.clientContent)
        } else {
            // Every user type other than 7 sees the unReconciliation entries.
            list.replaceList(bean.unReconciliation)
        }
        list.setOnRightIconClickListener(object : TagValueListView.OnRightIconClickListener {
            override fun onClick(v: View, item: TagValueBean, index: Int) {
                val orderWaybillNo = bean.orderWaybillNo
                val tvContent = item.value
                // Only the row whose value matches orderWaybillNo navigates, and taps on any other
                // row's icon do nothing here.
                if (StringUtil.isEquals(tvContent, orderWaybillNo)) {
                    // Read again at click time rather than taken from the field, so navigation
                    // follows the stored value as it is when tapped.
                    val userType = SharedUtil.getInt("user_type", 1)
                    if (userType == 7) {
                        // A null bill id is sent as an empty string, and the status goes along so
                        // the detail screen can use it.
                        ARouter.getInstance().build("/common/DetailForClientActivity")
                                .withString("WAYBILL_ID", bean.id ?: "")
                                .withInt("WAYBILL_STATUS", bean.status)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                    } else {
                        ARouter.getInstance().build("/common/DetailActivity")
                                .withString("WAYBILL_ID", bean.id ?: "")
                                .withInt("WAYBILL_STATUS", bean.status)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                    }
                }
            }
        })
        (holder.get(R.id.iv_call_driver) as AppCompatImageView).setOnClickListener {
            // The position is the one captured at bind time, and the host tells this action apart
            // by the clicked view.
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
