/*
 * Binds each unsigned waybill to a list row. The waybill number, driver upload time, plate and
 * driver go into text fields, and the route view is refreshed from the sender and receiver fields.
 * Taps on the call icon and on the sign button are both passed to the holder click callback with
 * the item and its position.
 */
package com.vellario.receive.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.WaybillBean
import com.vellario.common.beans.WaybillOperateBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.receive.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class WaybillUnSignAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {

    override fun getViewId(): Int = R.layout.item_of_receive_waybill_un_sign

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView: PathView = holder.get(R.id.layout_path)
        val data = mList[position]
        holder.setText(R.id.tv_waybill_no, data.waybillNo)
                .setText(R.id.tv_upload_sign_time, data.driverReceiveBillTime)
                .setText(R.id.tv_car_number, data.camionPlateNo)
                .setText(R.id.tv_driver_name, data.driverName)

        val operate: WaybillOperateBean? = data.operate
        // The button reads as sign only when operate exists and evaluateAble is true. A null
        // operate or a false flag both fall to the check-sign label, and the click is forwarded
        // either way.
        when {
            operate != null && operate.evaluateAble ->
                holder.setText(R.id.btn_sign, mContext.getString(R.string.btn_sign))
            else -> holder.setText(R.id.btn_sign, mContext.getString(R.string.btn_check_sign))
        }
        pathView.refreshData(data.sendFirst, data.sendSecond, data.reciveFirst, data.reciveSecond,
                data.sendGoodsListStr)
        holder.get<AppCompatImageView>(R.id.iv_call_driver).setOnClickListener {
            onHolderClick?.onHolderClick(it, data, position)
        }
        holder.get<AppCompatTextView>(R.id.btn_sign).setOnClickListener {
            onHolderClick?.onHolderClick(it, data, position)
        }
    }
}
