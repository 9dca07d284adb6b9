/*
 * Binds CarBean rows into item_of_dispatch_carrier_car rows with plate, length and type. It
 * matches the top of CarAdapter but has no carrier line or call button.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import com.vellario.common.beans.CarBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class CarrierCarAdapter(context: Context) : CommonRecyclerAdapter<CarBean>(context) {
    override fun getViewId() = R.layout.item_of_dispatch_carrier_car

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = mList[position]
        // A null carLength is shown as "0", and the type view is hidden when vehicleType is blank.
        holder.setText(R.id.tv_car_number, item.plateNo)
                .setText(R.id.tv_car_length, mContext.getString(R.string.text_car_length, item.carLength
                        ?: "0"))
                .setText(R.id.tv_car_type, item.vehicleType)
                .setVisible(R.id.tv_car_type, StringUtil.isNotBlank(item.vehicleType))
    }
}
