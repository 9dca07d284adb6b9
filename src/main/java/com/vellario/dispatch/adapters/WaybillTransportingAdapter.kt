/*
 * Binds the rows of a list of in-transit waybills. For each WaybillBean the adapter fills the text
 * fields and shows the warning and button panels only when the bean supports them. It picks which
 * time rows appear from the waybill status and passes the route data to PathView. Taps on three
 * views go to one shared onHolderClick callback.
 */
package com.vellario.dispatch.adapters

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.WaybillBean
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.widgets.customview.PathView
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * 在途运单
 */
class WaybillTransportingAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId(): Int = R.layout.item_of_dispatch_waybill_transporting

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val pathView = holder.get<PathView>(R.id.layout_path)
        // The !! makes a null entry in mList throw here, so every item in the list must be
        // non-null.
        val bean = mList[position]
        holder.setText(R.id.tv_car_number, bean!!.camionPlateNo)
                .setText(R.id.tv_driver_name, bean.driverName)
                .setText(R.id.tv_waybill_no, bean.waybillNo)
                .setText(R.id.tv_warning, bean.warning)
                .setText(R.id.tv_status, bean.statusName)
                .setText(R.id.tv_receive_address, bean.receiveAllAddress)
                .setText(R.id.tv_receive_user, bean.receiveName + "\t\t" + bean.receiveTel)
                .setText(R.id.tv_sign_time, bean.requireReceiveTime ?: "--")
                .setVisible(R.id.layout_warning, StringUtil.isNotBlank(bean.warning))
                .setVisible(R.id.layout_btn, bean.operate?.setExpectTimeAble ?: false)
        // In transit, a blank field shows its row with "--". For example, an almostTime of null
        // hides the remaining-time row, and its text becomes "--".
        if (WaybillStatus.TRANSPORTING.key == bean.status) {
            holder.setVisible(R.id.layout_on_load_time, false)
                    .setText(R.id.tv_on_load_time, bean.pastTime ?: "--")
                    .setVisible(R.id.layout_remain_time, StringUtil.isNotBlank(bean.almostTime))
                    .setText(R.id.tv_remain_time, bean.almostTime ?: "--")
                    .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(bean.expectTime))
                    .setText(R.id.tv_arrive_time, bean.expectTime)
        } else if (WaybillStatus.UN_SIGN.key == bean.status) {
            // An unsigned waybill hides the remaining and arrival rows whatever their values are.
            holder.setVisible(R.id.layout_on_load_time, false)
                .setText(R.id.tv_on_load_time, bean.pastTime ?: "--")
                .setVisible(R.id.layout_remain_time, false)
                .setVisible(R.id.layout_arrive_time, false)
        } else {
            // Any other status uses the same visibility rules as the in-transit case, but with no
            // "--" fallback text.
            holder.setVisible(R.id.layout_on_load_time, false)
                    .setVisible(R.id.layout_remain_time, StringUtil.isNotBlank(bean.almostTime))
                    .setText(R.id.tv_remain_time, bean.almostTime)
                    .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(bean.expectTime))
                    .setText(R.id.tv_arrive_time, bean.expectTime)

        }
        pathView.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, bean.sendGoodsListStr)

        //设置预计到达时间
        if (StringUtil.isNotBlank(bean.expectTime)) {
            // The label reads "modify" once an expected time exists and "set" when none does.
            holder.setText(R.id.btn_set_arrive_time, "修改预计到达时间")
        } else {
            holder.setText(R.id.btn_set_arrive_time, "设置预计到达时间")
        }

        // These listeners are reset on every bind, so a recycled view never keeps the previous
        // row's bean. The callback tells the three views apart by the clicked view it receives.
        holder.get<AppCompatImageView>(R.id.iv_call).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatTextView>(R.id.btn_set_arrive_time).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatImageView>(R.id.iv_call_receive).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
