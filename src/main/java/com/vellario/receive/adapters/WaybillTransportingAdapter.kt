/*
 * Fills one list row per waybill in transit. Text fields come from the bean, and the route view
 * gets the sender and receiver fields plus the goods string. Taps on the call icon or the driver
 * name both go to the shared holder click callback with the item and its position, so the listener
 * tells them apart by the view it receives.
 */
package com.vellario.receive.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.receive.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class WaybillTransportingAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {

    override fun getViewId(): Int = R.layout.item_of_receive_waybill_transporting

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView: PathView = holder.get(R.id.layout_path)
        val data = mList[position]
        // Missing times show "--". The on-load time row is always hidden, and the arrival row
        // shows only when expectTime is not blank, so a null or "  " value hides it.
        holder.setText(R.id.tv_waybill_no, data.waybillNo)
                .setText(R.id.tv_require_sign_time, data.requireReceiveTime ?: "--")
                .setText(R.id.tv_on_load_time, data.pastTime ?: "--")
                .setText(R.id.tv_arrive_time, data.expectTime ?: "--")
                .setText(R.id.tv_dispatcher, data.staffName)
                .setText(R.id.tv_car_number, data.camionPlateNo)
                .setText(R.id.tv_driver_name, data.driverName)
                .setVisible(R.id.layout_on_load_time, false)
                .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(data.expectTime))
        pathView.refreshData(data.sendFirst, data.sendSecond, data.reciveFirst, data.reciveSecond,
                data.sendGoodsListStr)

        holder.get<AppCompatImageView>(R.id.iv_call_dispatcher).setOnClickListener {
            onHolderClick?.onHolderClick(it, data, position)
        }
        holder.get<AppCompatTextView>(R.id.tv_driver_name).setOnClickListener {
            onHolderClick?.onHolderClick(it, data, position)
        }
    }
}
