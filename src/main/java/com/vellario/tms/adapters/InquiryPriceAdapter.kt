/*
 * Binds one inquiry row: pickup and delivery times as HTML-formatted strings, vehicle type and
 * length, and a route drawn by PathView from the send and receive fields plus goods. The
 * constructor status is fixed for the adapter's life and picks which of the quote panel, the
 * button panel and its two buttons are shown. Every row in one adapter therefore takes the same
 * branch.
 */
package com.vellario.tms.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.InquiryPriceBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.ApiReplaceUtil
import com.qcloud.qclib.utils.StringUtil

class InquiryPriceAdapter(
    context: Context,
    private val status: Int    // 0，已结束；1，已报价；2，待报价
) : CommonRecyclerAdapter<InquiryPriceBean>(context) {
    override fun getViewId(): Int = R.layout.item_of_inquiry_price

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]

        val layoutPath = holder.get<PathView>(R.id.layout_path)

        // A null length is shown as "0". The type view is hidden when vehicleType is blank, though
        // its text is still set first.
        holder.setText(
            R.id.tv_pick_up_time, ApiReplaceUtil.fromHtml(
                mContext.getString(R.string.text_pick_up_time, bean.requireSendTime)
            )
        )
            .setText(
                R.id.tv_delivery_time, ApiReplaceUtil.fromHtml(
                    mContext.getString(R.string.text_delivery_time, bean.requireReceiveTime)
                )
            )
            .setText(R.id.tv_car_type, bean.vehicleType)
            .setText(
                R.id.tv_car_length,
                mContext.getString(R.string.text_car_length, bean.length ?: "0")
            )
            .setVisible(R.id.tv_car_type, StringUtil.isNotBlank(bean.vehicleType))
        layoutPath.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            bean.goods
        )
        // A status other than 0, 1 or 2 matches no branch and leaves these views as the layout or
        // a recycled row left them.
        if (status == 0) {
            holder.setVisible(R.id.layout_quote, false)
                .setVisible(R.id.layout_btn, true)
                .setVisible(R.id.btn_quote_price, false)
                .setVisible(R.id.btn_has_end, true)
        } else if (status == 1) {
            holder.setVisible(R.id.layout_quote, true)
                .setVisible(R.id.layout_btn, false)
                .setVisible(R.id.btn_quote_price, false)
                .setVisible(R.id.btn_has_end, false)
                .setText(
                    R.id.tv_quote_price,
                    mContext.getString(R.string.text_money_yuan, bean.quotedPrice)
                )
        } else if (status == 2) {
            holder.setVisible(R.id.layout_quote, false)
                .setVisible(R.id.layout_btn, true)
                .setVisible(R.id.btn_quote_price, true)
                .setVisible(R.id.btn_has_end, false)

            val btnApply = holder.get<AppCompatTextView>(R.id.btn_quote_price)
            // Only status 2 wires a click. The listener passes the view, bean and position to
            // onHolderClick and does nothing while that is null.
            btnApply.setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        }
    }
}
