/*
 * Binds one row per receiving address and hands each bean to an embedded SetFreightView. The
 * adapter also flips the freight display on every bean and sums the freight total over all rows.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.dispatch.R
import com.vellario.dispatch.widgets.customview.SetFreightView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class SetFreightAdapter(context: Context) : CommonRecyclerAdapter<ReceiveGoodsInfoBean>(context) {
    /**
     * Passed to each row's SetFreightView on bind. Rows bound before it is set keep the old value
     * until they are bound again.
     */
    var onFreightChangeListener: SetFreightView.OnFreightChangeListener? = null
    override fun getViewId() = R.layout.item_of_dispatch_set_freight
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layout = holder.get<SetFreightView>(R.id.layout_set_freight)
        val bean = getMList()[position]
        // The heading number is 1-based: position 0 reads "收货地址1".
        holder.setText(R.id.tv_address_name, "收货地址${position + 1}")
                .setText(R.id.tv_address, bean.receiveAllAddress)
                .setText(R.id.tv_client, "${bean.receiveName}\t\t${bean.receiveTel}")
        layout.bindData(bean, position)
        layout.onFreightChangeListener = onFreightChangeListener
    }

    /**
     * Sets the flag on every bean, then redraws all rows so each SetFreightView is rebound with
     * the new value.
     */
    fun refreshFreightMethod(isShowFreight: Boolean) {
        getMList().forEach {
            it.isShowFreight = isShowFreight
        }
        notifyDataSetChanged()
    }

    /**
     * Adds goodsNum times freight over all beans. For example, beans (2, 5.5) and (3, 1.0) give
     * 14.0, and an empty list gives 0.0.
     */
    val totalPrice: Double get() {
        var price = 0.0
        getMList().forEach {
            price += (it.goodsNum * it.freight)
        }

        return price
    }
}
