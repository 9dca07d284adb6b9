/*
 * Binds each WaybillBean to a row for waybills that are not yet received. It shows the plate,
 * driver, waybill number, warning, freight and order time, and feeds the route and goods summary
 * to a PathView. Cancel and call clicks are forwarded to onHolderClick with the bean and position.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class WaybillUnReceiveAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId() = R.layout.item_of_dispatch_waybill_un_receive

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutPath = holder.get(R.id.layout_path) as PathView
        val bean = mList[position]
        holder.setText(R.id.tv_car_number, bean.camionPlateNo)
            .setText(R.id.tv_driver_name, bean.driverName)
            .setText(R.id.tv_waybill_no, bean.waybillNo)
            .setText(R.id.tv_warning, bean.warning)
            .setText(R.id.tv_freight, bean.carrierPayablePriceStr)
            .setText(R.id.tv_pass_time, bean.pastTime)
            .setText(R.id.tv_send_order_time, if (bean.createTime == null) "--" else bean.createTime!!)
            .setVisible(R.id.layout_cancel, bean.operate?.cancelAble ?: false)
            .setVisible(R.id.layout_warning, StringUtil.isNotBlank(bean.warning))
            .setVisible(R.id.layout_pass_time, false)
        layoutPath.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            bean.sendGoodsListStr
        )
        // The cancel listener is attached only when cancelling is allowed, which matches the
        // layout_cancel visibility set above.
        if (bean.operate?.cancelAble == true) {
            (holder.get(R.id.btn_cancel_waybill) as AppCompatTextView).setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        }
        (holder.get(R.id.iv_call) as AppCompatImageView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
