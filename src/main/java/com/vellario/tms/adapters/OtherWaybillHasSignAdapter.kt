/*
 * Binds each signed waybill into a row showing its number, plate, driver and the route through
 * PathView. The first text view gets one of two fixed labels chosen by operate.viewEvaluationAble,
 * and a null operate takes the second label.
 */
package com.vellario.tms.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class OtherWaybillHasSignAdapter(context: Context) :
    CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId() = R.layout.item_of_waybill_other_has_sign

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val path = holder.get<PathView>(R.id.layout_path)
        val bean = mList[position]
        val operate = bean.operate
        holder.setText(
            R.id.tv_pay_method,
            if (operate != null && operate.viewEvaluationAble) "已评价" else "未评价"
        )
            .setText(R.id.tv_number, bean.waybillNo)
            .setText(R.id.tv_car_number, bean.camionPlateNo)
            .setText(R.id.tv_driver_name, bean.driverName)


        path.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            bean.carrierPayablePriceStr
        )
        // The evaluation button and the driver name both report to the same onHolderClick with
        // bean and position, so the handler must tell them apart by the view.
        holder.get<AppCompatTextView>(R.id.btn_check_my_evaluation)
            .setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        holder.get<AppCompatTextView>(R.id.tv_driver_name)
            .setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
    }
}
