/*
 * Binds CarBean rows that show the plate number and a route count.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import com.vellario.common.beans.CarBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class SelectCarAdapter(context: Context) : CommonRecyclerAdapter<CarBean>(context) {
    override fun getViewId() = R.layout.item_of_dispatch_select_car
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = getMList()[position]
        // The route count goes into the text_carrier_path_num format string. The tv_is_book label
        // is visible only when subscription is true.
        holder.setText(R.id.tv_car_number, bean.plateNo)
            .setText(R.id.tv_carrier_num,
                getMContext().getString(R.string.text_carrier_path_num, bean.routeNum))
            .setVisible(R.id.tv_is_book, bean.subscription)
    }
}
