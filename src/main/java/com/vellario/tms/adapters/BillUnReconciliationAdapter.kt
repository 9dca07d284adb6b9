/*
 * Binds each BillBean into a row of a list of bills awaiting reconciliation. It fills the same
 * amount, route, driver and pickup-time fields and always lists the bill's unReconciliation
 * entries. Tapping the right icon of the entry that matches the waybill number opens the detail
 * screen through ARouter. The call, refuse, confirm and negotiate controls all forward to the base
 * adapter's onHolderClick with the bean and position, so the hosting screen must branch on the
 * clicked view's id.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.BillBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.widgets.customview.TagValueListView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class BillUnReconciliationAdapter(context: Context) : CommonRecyclerAdapter<BillBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_bill_un_reconciliation
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        val list = holder.get(R.id.list_un_reconciliation) as TagValueListView
        holder.setText(R.id.tv_money, bean.amountPay.toString())
                .setText(R.id.tv_address, bean.sendSimpleAddress + "-" + bean.receiveSimpleAddress)
                .setText(R.id.tv_user, bean.camionPlateNo + "\t" + bean.driverName)
                .setText(R.id.tv_take_goods_time, bean.sendCheckInTime + "提货")
        // Unlike the include-waybill adapter, the list here does not depend on user type.
        list.replaceList(bean.unReconciliation)
        list.setOnRightIconClickListener(object : TagValueListView.OnRightIconClickListener {
            override fun onClick(v: View, item: TagValueBean, index: Int) {
                val orderWaybillNo = bean.orderWaybillNo
                val tvContent = item.value
                // Only the entry whose value equals orderWaybillNo is a link, and other entries
                // ignore the icon tap.
                if (StringUtil.isEquals(tvContent, orderWaybillNo)) {
                    // A null bill id becomes an empty string before it is passed as WAYBILL_ID.
                    ARouter.getInstance().build("/common/DetailActivity")
                            .withString("WAYBILL_ID", bean.id ?: "")
                            .withInt("WAYBILL_STATUS", bean.status)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                }
            }
        })
        (holder.get(R.id.iv_call_driver) as AppCompatImageView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        (holder.get(R.id.btn_refuse) as AppCompatTextView).setOnClickListener {
            // The refuse, confirm and negotiate buttons share one callback with the call icon, and
            // only the view passed as it distinguishes them.
            onHolderClick?.onHolderClick(it, bean, position)
        }
        (holder.get(com.vellario.staff.R.id.btn_confirm) as AppCompatTextView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        (holder.get(R.id.btn_consultative) as LinearLayout).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
