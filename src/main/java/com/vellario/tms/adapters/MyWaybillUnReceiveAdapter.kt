/*
 * Binds each waybill that still awaits acceptance into a list row: text fields, the route and
 * price through PathView, and the goods through WaybillGoodsView. onBindViewHolder fills the row
 * and then calls initBtn, which shows the refuse and receive buttons according to the waybill's
 * operate flags. The call icon, both buttons and the goods list all report to the one
 * onHolderClick callback from the base adapter, along with the bean and position. The handler can
 * tell these actions apart only by the view it is given.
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
import com.qcloud.qclib.utils.StringUtil

class MyWaybillUnReceiveAdapter(context: Context) :
    CommonRecyclerAdapter<WaybillBean>(context) {
    override fun getViewId() = R.layout.item_of_waybill_my_un_receive

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val path = holder.get<PathView>(R.id.layout_path)
        val goods = holder.get<WaybillGoodsView>(R.id.layout_goods)
        val bean = mList[position]
        holder.setText(R.id.tv_pay_method, bean.carrierPaymentMethodName)
            .setText(R.id.tv_number, bean.waybillNo)
            .setText(R.id.tv_warning, bean.warning)
            .setText(R.id.tv_create_time, bean.createTime)
            .setText(R.id.tv_has_pass, bean.pastTime)
            .setText(R.id.tv_dispatcher, bean.staffName)
            .setVisible(R.id.layout_pass_time, false)
            .setVisible(R.id.layout_warning, StringUtil.isNotBlank(bean.warning))
        path.refreshData(
            bean.sendFirst,
            bean.sendSecond,
            bean.reciveFirst,
            bean.reciveSecond,
            bean.carrierPayablePriceStr
        )
        goods.replaceList(bean.items)
        initBtn(holder, bean, position)

        holder.get<AppCompatImageView>(R.id.iv_call_dispatcher).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        goods.setOnViewClickListener(object : BaseLinearLayout.OnViewClickListener {
            // Clicks inside the goods list are reported with the whole goods view
            override fun onViewClick(view: View) {
                onHolderClick?.onHolderClick(goods, mList[position], position)
            }
        })
    }

    private fun initBtn(holder: BaseViewHolder, bean: WaybillBean, position: Int) {
        // A null operate counts as both actions being forbidden, so a waybill without it gets no
        // buttons at all.
        val canRefuseOrder = bean.operate?.orderRejectAble ?: false
        val canReceiveOrder = bean.operate?.orderTakingAble ?: false

        // Each button is shown or hidden on every bind because rows are recycled and may still
        // show the state of an earlier waybill.
        if (canRefuseOrder) {
            holder.setVisible(R.id.btn_refused_order, true)
            holder.get<AppCompatTextView>(R.id.btn_refused_order).setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        } else {
            holder.setVisible(R.id.btn_refused_order, false)
        }

        if (canReceiveOrder) {
            holder.setVisible(R.id.btn_receive_order, true)
            holder.get<AppCompatTextView>(R.id.btn_receive_order).setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        } else {
            holder.setVisible(R.id.btn_receive_order, false)
        }
        // The divider appears only when both buttons are visible, and the button bar appears when
        // at least one is. For example, reject true and take false gives a visible bar holding
        // only the refuse button and no divider.
        holder.setVisible(R.id.line_btn, canRefuseOrder && canReceiveOrder)
        holder.setVisible(R.id.layout_btn, canRefuseOrder || canReceiveOrder)
    }
}
