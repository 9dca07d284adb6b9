/*
 * Binds pending orders to rows with the same header and route view as the other order list, plus
 * cancel and dispatch buttons whose visibility follows the bean's flags. Cancel clicks go to
 * onHolderClick, while the dispatch button opens DispatchActivity directly with the order id.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.OrderBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.order.widget.DispatchActivity
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class OrderUnDispatchAdapter(context: Context) : CommonRecyclerAdapter<OrderBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_order_un_dispatch
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutPath = holder.get(R.id.layout_path) as PathView
        val bean = mList[position]
        holder.setText(R.id.tv_name, bean.clientAbbr)
                .setText(R.id.tv_code, bean.orderNo)
                .setText(R.id.tv_time, bean.orderTime + "下单")
                .setVisible(R.id.btn_cancel, bean.cancelAble)
                .setVisible(R.id.btn_go_to_dispatch, bean.waybillAble)
                .setVisible(R.id.line_btn, bean.waybillAble)
                .setVisible(R.id.layout_btn, bean.cancelAble || bean.waybillAble)
        layoutPath.refreshData(bean.sendFirst, bean.sendSecond,
                bean.reciveFirst, bean.reciveSecond,
                StringUtil.combineList(bean.goodsList, ","))
        (holder.get(R.id.btn_cancel) as AppCompatTextView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        (holder.get(R.id.btn_go_to_dispatch) as AppCompatTextView).setOnClickListener {
            // A null order id is passed as an empty string, so the activity still opens.
            DispatchActivity.openActivity(mContext, bean.id ?: "")
        }
    }
}
