/*
 * Binds each WaybillBean to the un-sign item layout, showing receiver details, pickup and
 * required-sign times, the PathView route and the transport people. The receiver call icon, the
 * dispatcher call icon and the driver name all report to the one onHolderClick callback with the
 * bean and position. The listener must therefore branch on the clicked view's id.
 */
package com.vellario.staff.adapters

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.staff.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class WaybillUnSignAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_staff_waybill_un_sign
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast assumes layout_path in this layout is a PathView.
        val path = holder.get(R.id.layout_path) as PathView

        val bean = mList[position]
        holder.setText(R.id.tv_waybill_no, bean.waybillNo)
                .setText(R.id.tv_receive_address, bean.receiveAllAddress)
                .setText(R.id.tv_receive_name, bean.receiveName + "\t\t" + bean.receiveTel)
                .setText(R.id.tv_pick_up_time, bean.staffConfirmAgreementTime)
                .setText(R.id.tv_require_sign_time, bean.requireReceiveTime ?: "--")
                .setText(R.id.tv_on_load_time, bean.pastTime ?: "--")
                .setText(R.id.tv_dispatcher, bean.staffName)
                .setText(R.id.tv_car_number, bean.camionPlateNo)
                .setText(R.id.tv_driver_name, bean.driverName)
                .setVisible(R.id.layout_on_load_time, false)
        path.refreshData(bean.sendFirst,
                bean.sendSecond,
                bean.reciveFirst,
                bean.reciveSecond,
                bean.sendGoodsListStr)
        (holder.get(R.id.iv_call_receive) as AppCompatImageView)
                .setOnClickListener(object : View.OnClickListener {
                    // Receiver call icon: forwards to the shared callback, doing nothing if it is
                    // unset.
                    override fun onClick(view: View) {
                        onHolderClick?.onHolderClick(view, bean, position)
                    }
                })
        (holder.get(R.id.iv_call_dispatcher) as AppCompatImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Dispatcher call icon: the same callback, told apart by the view.
                onHolderClick?.onHolderClick(view, bean, position)
            }
        })
        (holder.get(R.id.tv_driver_name) as AppCompatTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Driver name tap: the same callback again.
                onHolderClick?.onHolderClick(view, bean, position)
            }
        })
    }

}
