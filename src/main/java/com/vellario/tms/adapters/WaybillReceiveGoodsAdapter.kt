/*
 * Shows received-goods rows using item_of_receive_goods_info2; it always reports three rows and
 * binding sets no values, so each row keeps the layout's own content.
 */
package com.vellario.tms.adapters

import android.content.Context

import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class WaybillReceiveGoodsAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_receive_goods_info2
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

    }

    override fun getItemCount(): Int {
        return 3
    }
}
