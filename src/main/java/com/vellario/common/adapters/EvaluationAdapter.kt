/*
 * Renders evaluation rows, each holding three alternative views: one for a driver, one for a
 * consignor and one for a waybill. The bean's type decides which view is shown. Only the visible
 * view is given data, taken from the matching field of the bean.
 */
package com.vellario.common.adapters

import android.content.Context
import android.view.View

import com.vellario.common.R
import com.vellario.common.beans.EvaluationBean
import com.vellario.common.widgets.customview.ConsignorEvaluationView
import com.vellario.common.widgets.customview.DriverEvaluationView
import com.vellario.common.widgets.customview.WaybillEvaluationView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class EvaluationAdapter(context: Context) : CommonRecyclerAdapter<EvaluationBean>(context) {

    override fun getViewId(): Int =
        R.layout.item_of_evaluation

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val driver = holder.get<DriverEvaluationView>(R.id.layout_driver)
        val consignor = holder.get<ConsignorEvaluationView>(R.id.layout_consignor)
        val waybill = holder.get<WaybillEvaluationView>(R.id.layout_waybill)

        val bean = mList[position]

        // Every branch sets all three visibilities because rows are recycled: a holder last used
        // for type 1 would otherwise keep its driver view showing when reused for type 2.
        when (bean.type) {
            1 -> {
                driver.visibility = View.VISIBLE
                consignor.visibility = View.GONE
                waybill.visibility = View.GONE

                driver.bindData(bean.driver)
            }
            2 -> {
                driver.visibility = View.GONE
                consignor.visibility = View.VISIBLE
                waybill.visibility = View.GONE

                consignor.bindData(bean.consignor)
            }
            else -> {
                driver.visibility = View.GONE
                consignor.visibility = View.GONE
                waybill.visibility = View.VISIBLE

                waybill.bindData(bean.list)
            }
        }
    }
}
