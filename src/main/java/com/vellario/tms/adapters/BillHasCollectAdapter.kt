/*
 * Binds each collected bill row and switches its layout by status. Status 6 shows a single amount
 * block, while every other status shows the 收款中 label with payable, paid and remaining amounts
 * formatted through string resources. The detail button forwards the view, bean and position to
 * the inherited click callback when one is set.
 */
package com.vellario.tms.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.BillCollectVOBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * @description : 账单-已收款
 */
class BillHasCollectAdapter(context: Context) : CommonRecyclerAdapter<BillCollectVOBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data: BillCollectVOBean = mList[position]
        val createTime: String? = data.createTime
        // A null creation time is shown as "--".
        holder.setText(R.id.tv_create_time, if (createTime == null) "--" else createTime)
                .setText(R.id.tv_include_waybill, data.count.toString())
                .setText(R.id.tv_collect_method, data.paymentModeName)
                .setText(R.id.tv_bill_number, data.carrierBillNo)
                .setVisible(R.id.layout_bank_no, data.paymentMode == 1)
        // The bank number row is visible only for payment mode 1. Mode 0 fills the field from
        // wealthNo and any other mode from cardNo, and the text is set even while the row is
        // hidden.
        if (data.paymentMode == 0) {
            holder.setText(R.id.tv_bank_no, data.wealthNo)
        } else {
            holder.setText(R.id.tv_bank_no, data.cardNo)
        }
        // Both branches set all three layout visibilities, so a recycled row coming from the other
        // branch is fully reset.
        if (data.status == 6) {
            holder.setText(R.id.tv_status, data.statusName)
                    .setText(R.id.tv_receive_money, data.amountPay.toString())
                    .setVisible(R.id.layout_money, true)
                    .setVisible(R.id.layout_collect, false)
                    .setVisible(R.id.layout_remain_freight, false)
        } else {
            // The money_str and text_money_yuan resources take the amount as their format
            // argument.
            holder.setText(R.id.tv_status, "收款中")
                    .setText(R.id.tv_should_collect, mContext.getString(R.string.money_str, data.amountPay))
                    .setText(R.id.tv_has_collect, mContext.getString(R.string.money_str, data.paidMoney))
                    .setText(R.id.tv_remain_freight, mContext.getString(R.string.text_money_yuan, data.remainderMoney))
                    .setVisible(R.id.layout_money, false)
                    .setVisible(R.id.layout_collect, true)
                    .setVisible(R.id.layout_remain_freight, true)
        }

        val tvCheckDetail: AppCompatTextView = holder.get(R.id.btn_check_detail) as AppCompatTextView
        tvCheckDetail.setOnClickListener { v -> if (onHolderClick != null) onHolderClick!!.onHolderClick(v, data, position) }
    }

    override fun getViewId(): Int {
        return R.layout.item_of_bill_has_collect
    }

}
