/*
 * Binds CarBean rows into item_of_dispatch_car rows, showing plate, length, type and a carrier
 * line. Taps on the call icon are forwarded to the adapter's onHolderClick with the item and its
 * position.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.vellario.common.beans.CarBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class CarAdapter(context: Context) : CommonRecyclerAdapter<CarBean>(context) {
    override fun getViewId() = R.layout.item_of_dispatch_car

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = mList[position]
        // A null carLength is shown as "0" through the text_car_length format, and the type view
        // is hidden when vehicleType is blank.
        holder.setText(R.id.tv_car_number, item.plateNo)
                .setText(R.id.tv_car_length, mContext.getString(R.string.text_car_length, item.carLength
                        ?: "0"))
                .setText(R.id.tv_car_type, item.vehicleType)
                .setVisible(R.id.tv_car_type, StringUtil.isNotBlank(item.vehicleType))

        // The carrier line is written when carrierName is not blank, and cleared otherwise.
        if (StringUtil.isNotBlank(item.carrierName)) {
            holder.setText(R.id.tv_carrier, mContext.getString(R.string.text_from_carrier,
                    item.carrierName))
        } else {
            holder.setText(R.id.tv_carrier, "")
        }
        /**
         * call
         */
        holder.get<AppCompatImageView>(R.id.iv_call).setOnClickListener {
            // The listener is attached again on every bind, so the captured item and position
            // always match the row being shown.
            onHolderClick?.onHolderClick(it, item, position)
        }
    }
}
