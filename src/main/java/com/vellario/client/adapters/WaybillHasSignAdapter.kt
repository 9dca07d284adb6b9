/*
 * Shows waybills that have been signed for. Each WaybillBean sets the waybill number, pickup
 * confirmation time, plate number and driver name, and passes its route data to a PathView. The
 * call-driver, evaluation and complaint controls all send clicks through the shared onHolderClick
 * callback with the bean and position.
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

class WaybillHasSignAdapter(context: Context) :
  CommonRecyclerAdapter<WaybillBean>(context) {
  override fun getViewId(): Int = R.layout.item_of_client_waybill_has_sign
  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    val path = holder.get<PathView>(R.id.layout_path)
    val bean = mList[position]
    holder.setText(R.id.tv_waybill_no, bean.waybillNo)
      .setText(R.id.tv_pick_up_time, bean.staffConfirmAgreementTime)
      .setText(R.id.tv_car_number, bean.camionPlateNo)
      .setText(R.id.tv_driver_name, bean.driverName)

    // The PathView gets the two send values, the two receive values and the goods list string in
    // this order, and it redraws every time a row is bound.
    path.refreshData(
      bean.sendFirst,
      bean.sendSecond,
      bean.reciveFirst,
      bean.reciveSecond,
      bean.sendGoodsListStr
    )
    // All three listeners are replaced on every bind so a recycled holder never reports the
    // waybill it showed before. The receiver has to tell the actions apart by the clicked view.
    holder.get<AppCompatImageView>(R.id.iv_call_driver).setOnClickListener { v ->
      onHolderClick?.onHolderClick(v, bean, position)
    }
    holder.get<AppCompatTextView>(R.id.btn_check_evaluation).setOnClickListener { v ->
      onHolderClick?.onHolderClick(v, bean, position)
    }
    holder.get<AppCompatTextView>(R.id.btn_complaint).setOnClickListener { v ->
      onHolderClick?.onHolderClick(v, bean, position)
    }
  }
}
