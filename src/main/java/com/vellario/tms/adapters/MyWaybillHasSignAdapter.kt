/*
 * Binds each signed waybill in mList to one list row. The row shows either a view-evaluation
 * button or an evaluate-consignor button, chosen from the bean's operate flag, and passes the
 * route and price to PathView. All four buttons send clicks to the shared onHolderClick callback
 * with the same bean and position. The receiver tells the buttons apart by the clicked view. Each
 * bind replaces the listeners, so a recycled row never acts on an old bean.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.WaybillBean
import com.vellario.common.widgets.customview.PathView
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class MyWaybillHasSignAdapter(context: Context) :
    CommonRecyclerAdapter<WaybillBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_waybill_my_has_sign
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val layoutPath = holder.get<PathView>(R.id.layout_path)
        // Each listener below keeps this bean and position.
        val bean = mList[position]
        val operate = bean.operate
        val s:String
        // A null operate counts as a false flag, so the evaluate-consignor button shows and the
        // label reads 未评价.
        if (operate != null && operate.viewEvaluationDriverAble) {
            holder.setVisible(R.id.btn_check_evaluation, true)
                .setVisible(R.id.btn_evaluation_consignor, false)
            s="已评价"
        } else {
            holder.setVisible(R.id.btn_check_evaluation, false)
                .setVisible(R.id.btn_evaluation_consignor, true)
            s="未评价"
        }
        // The evaluation label s goes into tv_pay_method, and waybillNo goes into tv_car_no.
        holder.setText(R.id.tv_pay_method,s)
                .setText(R.id.tv_car_no,bean.waybillNo)
        layoutPath.refreshData(
            bean.sendFirst,bean.sendSecond,bean.reciveFirst,bean.reciveSecond,bean.carrierPayablePriceStr)

        //申诉
        holder.get<AppCompatTextView>(R.id.btn_complaint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // With no callback set, the click is dropped.
                onHolderClick?.onHolderClick(v!!,bean,position)
            }

        })
        //运单管理
        holder.get<AppCompatTextView>(R.id.btn_manage_transport_bill).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onHolderClick?.onHolderClick(v!!,bean,position)
            }

        })
       //查看评价
        holder.get<AppCompatTextView>(R.id.btn_check_evaluation).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onHolderClick?.onHolderClick(v!!,bean,position)
            }

        })
       //评价货主
        holder.get<AppCompatTextView>(R.id.btn_evaluation_consignor).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onHolderClick?.onHolderClick(v!!,bean,position)
            }

        })
    }
}
