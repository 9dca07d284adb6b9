/*
 * Binds collected-bill items into rows of a recycler list, filling in status, creation time,
 * waybill count and bill number. It then picks, by status, between a single freight amount and the
 * collect-on-delivery breakdown. Taps on the detail button go back to the host through
 * onHolderClick with the bean and its position.
 */
package com.vellario.client.adapters

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.client.R
import com.vellario.common.beans.BillCollectVOBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 已收款
 */
class BillHasPayAdapter constructor(context: Context) : CommonRecyclerAdapter<BillCollectVOBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_client_bill_has_pay
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        // A null createTime is shown as "--".
        holder.setText(R.id.tv_status, bean.statusName)//状态
                .setText(R.id.tv_create_time, bean.createTime ?: "--")//时间
                .setText(R.id.tv_include_waybill, "${bean.count}")//包含多少运单
                .setText(R.id.tv_bill_number, bean.clientBillNo)//账单号
        // Status 2 shows only the plain amount. Every other status, for example 1, hides it and
        // shows the payable, received and remaining amounts through formatted money strings.
        if (bean.status == 2) {
            holder.setText(R.id.tv_money, "${bean.amountPay}")//【运费】金额
                    .setVisible(R.id.layout_money, true)
                    .setVisible(R.id.layout_collect, false)
                    .setVisible(R.id.layout_remain_freight, false)
        } else {
            holder.setText(R.id.tv_should_collect, mContext.getString(R.string.money_str, bean.amountPay))//【提付运费】金额
                    .setText(R.id.tv_has_collect, mContext.getString(R.string.money_str, bean.paidMoney))//【已收金额】金额
                    .setText(R.id.tv_remain_freight, mContext.getString(R.string.text_money_yuan, bean.remainderMoney))//【剩余提付运费】金额
                    .setVisible(R.id.layout_money, false)
                    .setVisible(R.id.layout_collect, true)
                    .setVisible(R.id.layout_remain_freight, true)
        }
        //查看明细
        holder.get<AppCompatTextView>(R.id.btn_check_detail)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // The listener is set anew on each bind, so a recycled row reports its current
                // bean and position. With no onHolderClick set, the tap does nothing.
                onHolderClick?.onHolderClick(p0, bean, position)
            }
        })
    }
}
