/*
 * Binds signed waybills to list rows, showing path, vehicle and driver details, and chooses which
 * evaluation and complaint buttons appear from the bean's operate flags. Every tappable control in
 * the row reports through the one shared onHolderClick callback, passing the bean and its
 * position.
 */
package com.vellario.staff.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.staff.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 指派-已签收
 */
class WaybillHasSignAdapter(context: Context):CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_staff_waybill_has_sign
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]
        holder.setText(R.id.tv_waybill_no,bean.waybillNo)
            .setText(R.id.tv_pick_up_time,bean.staffConfirmAgreementTime)
            .setText(R.id.tv_car_number,bean.camionPlateNo)
            .setText(R.id.tv_driver_name,bean.driverName)

        pathView.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, bean.sendGoodsListStr)

        // The check-evaluation button shows only when operate exists and sending an evaluation is
        // not allowed; a null operate falls to the else branch and offers the evaluate-driver
        // button instead.
        val operate = bean.operate
        if (operate!=null&&!operate.sendEvaluateDriverAble){
            holder.setVisible(R.id.btn_check_evaluation,true)
                .setVisible(R.id.btn_evaluation_driver,false)
        }else{
            holder.setVisible(R.id.btn_check_evaluation,false)
                .setVisible(R.id.btn_evaluation_driver,true)
        }
        val complaintOperate = bean.operate
        // The complaint button and lint_btn are shown or hidden together, and they are shown only
        // when operate exists and complainAble is true.
        if (complaintOperate!=null&&complaintOperate.complainAble){
            holder.setVisible(R.id.btn_complaint,true).setVisible(R.id.lint_btn,true)
        }else {
            holder.setVisible(R.id.btn_complaint,false).setVisible(R.id.lint_btn,false)
        }

        // Listeners are set again on each bind, replacing those left on a recycled row, so each
        // one captures this row's bean and position; the clicked view is the only argument that
        // differs among the four calls.
        holder.get<AppCompatImageView>(R.id.iv_call_driver).setOnClickListener {
            if (onHolderClick != null) {
                onHolderClick!!.onHolderClick(it, bean, position)
            }
        }
        holder.get<AppCompatTextView>(R.id.btn_check_evaluation).setOnClickListener {
            if (onHolderClick != null) {
                onHolderClick!!.onHolderClick(it, bean, position)
            }
        }
        holder.get<AppCompatTextView>(R.id.btn_evaluation_driver).setOnClickListener {
            if (onHolderClick != null) {
                onHolderClick!!.onHolderClick(it, bean, position)
            }
        }
        holder.get<AppCompatTextView>(R.id.btn_complaint).setOnClickListener {
            if (onHolderClick != null) {
                onHolderClick!!.onHolderClick(it, bean, position)
            }
        }
    }
}
