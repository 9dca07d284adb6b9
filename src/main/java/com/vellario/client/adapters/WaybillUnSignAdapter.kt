/*
 * Binds each waybill in the adapter's list to one row of the unsigned-waybill layout. It fills the
 * row's text fields from the bean and draws the route in a PathView. Taps on the receiver call
 * icon, the dispatcher call icon and the driver name all reach the same onHolderClick callback
 * with the row's bean and position, so the receiver must tell them apart by the clicked view.
 */
package com.vellario.client.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.client.R
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class WaybillUnSignAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_client_waybill_un_sign
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]
        // Missing required-sign and on-load times show as "--", and name and phone are joined by
        // two tabs. The on-load-time row is then hidden whatever its value.
        holder.setText(R.id.tv_waybill_no, bean.waybillNo)
            .setText(R.id.tv_receive_address, bean.receiveAllAddress)
            .setText(R.id.tv_receive_name, "${bean.receiveName}\t\t${bean.receiveTel}")
            .setText(R.id.tv_pick_up_time, bean.staffConfirmAgreementTime)
            .setText(R.id.tv_require_sign_time, bean.requireReceiveTime ?: "--")
            .setText(R.id.tv_on_load_time, bean.pastTime ?: "--")
            .setText(R.id.tv_dispatcher, bean.staffName)
            .setText(R.id.tv_car_number, bean.camionPlateNo)
            .setText(R.id.tv_driver_name, bean.driverName)
            .setVisible(R.id.layout_on_load_time, false)
        // The route view is refreshed on every bind, so a recycled row never keeps the previous
        // waybill's route.
        pathView.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            bean.sendGoodsListStr
        )
        // Each bind sets the listeners again, replacing those of the earlier bean, so a recycled
        // view reports the bean and position bound now.
        holder.get<AppCompatImageView>(R.id.iv_call_receive).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatImageView>(R.id.iv_call_dispatcher).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatTextView>(R.id.tv_driver_name).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
