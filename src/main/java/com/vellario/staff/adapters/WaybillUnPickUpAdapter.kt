/*
 * Binds each WaybillBean in the adapter's mList to the un-pick-up item layout. It fills the text
 * fields and the PathView route, shows the protocol row only when the bean's operate flags allow
 * it, and picks the address and icon by audit state. Each clickable view forwards the bean and its
 * position to the shared onHolderClick callback, so the listener has to tell actions apart by the
 * clicked view's id.
 */
package com.vellario.staff.adapters

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.staff.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class WaybillUnPickUpAdapter(context: Context) : CommonRecyclerAdapter<WaybillBean>(context) {

    override fun getViewId(): Int {

        return R.layout.item_of_staff_waybill_un_pick_up
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Casts assume the item layout declares these ids with these view types; a mismatch fails
        // at bind time.
        val layout_path = holder.get(R.id.layout_path) as PathView
        val layout_protocol = holder.get(R.id.layout_protocol) as LinearLayout
        val bean = mList[position]
        // The send address set here is written again by the waitForAudit branch below, so that
        // branch decides the final text.
        holder.setText(R.id.tv_waybill_no, bean.waybillNo)
                .setText(R.id.tv_send_address, bean.sendAllAddress)
                .setText(R.id.tv_require_send_time, bean.requireSendTime)
                .setText(R.id.tv_arrive_time, bean.expectTime)
                .setText(R.id.tv_dispatcher, bean.staffName)
                .setText(R.id.tv_car_number, bean.camionPlateNo)
                .setText(R.id.tv_driver_name, bean.driverName)
                .setVisible(R.id.layout_arrive_time, StringUtil.isNotBlank(bean.expectTime))
        //判断是否可以签订运输协议
        if (bean.operate?.driverAuditAble==true) {
            // This branch runs only when operate is non-null and driverAuditAble is exactly true.
            // A null operate or a null flag falls to else and hides the row.
            layout_protocol.visibility = View.VISIBLE
            layout_protocol.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The safe call means a tap does nothing when no onHolderClick listener has
                    // been set.
                    onHolderClick?.onHolderClick(view, bean, position)
                }
            })
        } else
            layout_protocol.visibility = View.GONE

        // Both branches set text and icon because holders are recycled. Without the else, a row
        // reused after a waitForAudit bean would keep the receive address and icon.
        if (bean.operate?.waitForAudit == true) {
            holder.setText(R.id.tv_send_address, bean.receiveAllAddress)
                    .setImageResource(R.id.icon_send, R.mipmap.icon_receive)
        } else {
            holder.setText(R.id.tv_send_address, bean.sendAllAddress)
                    .setImageResource(R.id.icon_send, R.mipmap.icon_send)
        }
        // The route widget gets the first and second parts of the send and receive places, plus
        // the goods summary string.
        layout_path.refreshData(
                bean.sendFirst,
                bean.sendSecond,
                bean.reciveFirst,
                bean.reciveSecond,
                bean.sendGoodsListStr
        )
        (holder.get(R.id.iv_call_dispatcher) as AppCompatImageView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The same callback as the protocol row; the receiver distinguishes a
                        // dispatcher call by the view.
                        onHolderClick?.onHolderClick(view, bean, position)
                    }
                })
        (holder.get(R.id.tv_driver_name) as AppCompatTextView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Tapping the driver name also reaches the shared callback, with
                        // tv_driver_name as the view.
                        onHolderClick?.onHolderClick(view, bean, position)
                    }
                })
    }
}
