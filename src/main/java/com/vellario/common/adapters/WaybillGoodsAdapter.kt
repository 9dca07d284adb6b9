/*
 * Binds each ReceiveGoodsInfoBean into an item_of_waybill_goods row, showing its goods name and
 * its ready-made price text; the adapter keeps no state beyond the list held by
 * CommonRecyclerAdapter.
 */
package com.vellario.common.adapters

import android.content.Context

import com.vellario.common.R
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class WaybillGoodsAdapter(context: Context) : CommonRecyclerAdapter<ReceiveGoodsInfoBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_waybill_goods
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val bean = mList[position]

        holder.setText(R.id.tv_goods_name, bean.goodsName)
            .setText(R.id.tv_price, bean.priceContent)


    }
}
