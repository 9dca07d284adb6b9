/*
 * Renders each SendBillBean as one InputSignOrderView row of the sign-order form. All field
 * display is left to the view's refreshData, and the adapter wires no listeners and keeps no state
 * beyond the base list.
 */
package com.vellario.common.adapters

import android.content.Context
import com.vellario.common.R
import com.vellario.common.beans.SendBillBean
import com.vellario.common.widgets.customview.InputSignOrderView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 签单填写
 */
class InputSignOrderAdapter(context: Context): CommonRecyclerAdapter<SendBillBean>(context) {

    override fun getViewId(): Int = R.layout.item_of_input_sign_order

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val view = holder.get<InputSignOrderView>(R.id.input_view)
        val item = mList[position]
        view.refreshData(item)
    }
}
