/*
 * Binds each WaybillBean in the base adapter's mList to one row of
 * item_of_waybill_other_un_receive, for waybills not yet received. onBindViewHolder fills the
 * header text, keeps the pass-time layout hidden, and refreshes the route PathView and the
 * WaybillGoodsView from the entity. It forwards clicks on the dispatcher call icon, the driver
 * name and the goods view to the shared onHolderClick.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.common.widgets.customview.WaybillGoodsView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BaseLinearLayout

/**
 * 运单列表 - 待接收的运单
 */
class OtherWaybillUnReceiveAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutPath = holder.get<PathView>(R.id.layout_path)
        val layoutGoods = holder.get<WaybillGoodsView>(R.id.layout_goods)

        val entity = mList[position]
        holder.setText(R.id.tv_pay_method, entity.carrierPaymentMethodName)
                .setText(R.id.tv_wb_no, entity.waybillNo)
                .setText(R.id.tv_create_time, entity.createTime)
                .setText(R.id.tv_has_pass, entity.pastTime)
                .setText(R.id.tv_dispatcher, entity.staffName)
                .setText(R.id.tv_car_number, entity.camionPlateNo)
                .setText(R.id.tv_driver_name, entity.driverName)
                .setVisible(R.id.layout_pass_time, false)

        layoutPath.refreshData(entity.sendFirst, entity.sendSecond, entity.reciveFirst, entity.reciveSecond, entity.carrierPayablePriceStr)
        // The goods view is refilled from entity.items on every bind, so a recycled row shows only
        // this waybill's goods.
        layoutGoods.replaceList(entity.items)

        holder.get<AppCompatImageView>(R.id.iv_call_dispatcher).setOnClickListener {
            onHolderClick?.onHolderClick(it, entity, position)
        }
        holder.get<AppCompatTextView>(R.id.tv_driver_name).setOnClickListener {
            onHolderClick?.onHolderClick(it, entity, position)
        }

        // This listener reports layoutGoods rather than the inner view that was tapped, so the
        // handler sees one view id for any tap on the goods list. It looks the item up in mList at
        // click time, using the position captured when the row was bound.
        layoutGoods.setOnViewClickListener(object : BaseLinearLayout.OnViewClickListener {
            override fun onViewClick(view: View) {
                onHolderClick?.onHolderClick(layoutGoods, mList[position], position)
            }
        })
    }

    override fun getViewId(): Int {
        return R.layout.item_of_waybill_other_un_receive
    }
}
