/*
 * Binds WaybillBean rows into item_of_dispatch_waybill_other, filling in the plate, driver,
 * waybill number, status name and route. It then picks a staff and time block by comparing status
 * with WaybillStatus keys, and shows one of two evaluation buttons. Three views send clicks back
 * through the inherited onHolderClick with the bean and its position.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.widgets.customview.PathView
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 运单列表其他状态adapter
 */
class WaybillOtherAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context){

    override fun getViewId(): Int = R.layout.item_of_dispatch_waybill_other

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]

        holder.setText(R.id.tv_car_number, bean.camionPlateNo)
            .setText(R.id.tv_driver_name, bean.driverName)
            .setText(R.id.tv_waybill_no, bean.waybillNo)
            .setText(R.id.tv_status, bean.statusName)

        // The route view receives the two send address parts, the two receive address parts and
        // the goods summary string.
        pathView.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, bean.sendGoodsListStr)

        // Every branch sets the visibility of layout_staff, layout_staff_time and layout_btn, so a
        // recycled holder never keeps a previous row's layout. Only the last branch shows
        // layout_btn, and a null name or time prints "--".
        when {
            //取消状态
            bean.status == WaybillStatus.CANCEL.key -> holder.setVisible(R.id.layout_staff, true)
                .setVisible(R.id.layout_staff_time, true)
                .setText(R.id.tag_staff, "取消人")
                .setText(R.id.tv_staff_name, "${bean.cancelUserName ?: "--"}")
                .setText(R.id.tag_time, "取消时间")
                .setText(R.id.tv_staff_time, "${bean.cancelTime ?: "--"}")
                .setVisible(R.id.layout_btn, false)

            //拒绝状态
            bean.status == WaybillStatus.REFUSE.key -> holder.setVisible(R.id.layout_staff, false)
                .setVisible(R.id.layout_staff_time, true)
                .setText(R.id.tag_time, "拒绝时间")
                .setText(R.id.tv_staff_time, "${bean.rejectTime ?: "--"}")
                .setVisible(R.id.layout_btn, false)

            else ->  holder.setVisible(R.id.layout_staff, false)
                .setVisible(R.id.layout_staff_time, false)
                .setVisible(R.id.layout_btn, true)
        }
        //评价按钮
        if (bean.operate?.viewEvaluationAble == true) holder.setVisible(R.id.btn_see_evaluation, true).setVisible(R.id.btn_wait_evaluation, false)
        else holder.setVisible(R.id.btn_see_evaluation, false).setVisible(R.id.btn_wait_evaluation, true)

        // Exactly one evaluation button is visible: see-evaluation when operate.viewEvaluationAble
        // is true, and wait-evaluation otherwise, including when operate is null. The call icon
        // and both buttons share one callback, and only the clicked view passed to it differs.
        holder.get<AppCompatImageView>(R.id.iv_call).setOnClickListener { onHolderClick?.onHolderClick(it, bean, position) }
        holder.get<AppCompatTextView>(R.id.btn_see_evaluation).setOnClickListener { onHolderClick?.onHolderClick(it, bean, position) }
        holder.get<AppCompatTextView>(R.id.btn_wait_evaluation).setOnClickListener { onHolderClick?.onHolderClick(it, bean, position) }
    }
}
