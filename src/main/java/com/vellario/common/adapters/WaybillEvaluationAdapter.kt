/*
 * Binds each WaybillEvaluationBean in mList to an item_of_waybill_evaluation row. Every row shows
 * a 1-based index, the goods text and the receiving address, with a fixed fallback label when the
 * address name is null. It then shows either the evaluation block with its total score, three
 * sub-scores and star ratings, or a tip when the bean has no evaluation.
 */
package com.vellario.common.adapters

import android.content.Context

import com.vellario.common.R
import com.vellario.common.beans.WaybillEvaluationBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.ApiReplaceUtil
import com.qcloud.qclib.widget.customview.StarView

class WaybillEvaluationAdapter(context: Context) : CommonRecyclerAdapter<WaybillEvaluationBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_waybill_evaluation
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val starInTime = holder.get<StarView>(R.id.star_in_time)
        val starGoodsFull = holder.get<StarView>(R.id.star_goods_full)
        val starService = holder.get<StarView>(R.id.star_service)


        val bean = mList[position]

        holder.setText(R.id.tv_goods_content, bean.getGoodsContent())
            .setText(R.id.tv_receive_index, (position + 1).toString())
            .setText(R.id.tv_address_name, bean.receiveClientAddressName ?: "收货地址")
            .setText(R.id.tv_address, bean.receiveAllAddress)

        // The two views are switched as a pair, so for any row exactly one of layout_evaluate and
        // tv_tip is visible.
        if (bean.evaluation != null) {

            holder.setVisible(R.id.layout_evaluate, true).setVisible(R.id.tv_tip, false)

            // A missing sub-score becomes 0, so the point text and the matching StarView mark
            // always get the same int.
            val timely = bean.evaluation?.timely ?: 0
            val integrity = bean.evaluation?.integrity ?: 0
            val quality = bean.evaluation?.quality ?: 0
            holder.setText(R.id.tv_evaluation_point, ApiReplaceUtil.fromHtml(mContext.getString(R.string.text_evaluation_point, bean.evaluation?.score ?: 0.0)))
                .setText(R.id.tv_in_time_point, mContext.getString(R.string.text_point, timely))
                .setText(R.id.tv_goods_full_point, mContext.getString(R.string.text_point, integrity))
                .setText(R.id.tv_service_point, mContext.getString(R.string.text_point, quality))
                .setText(R.id.tv_other_description, bean.evaluation?.content ?: null)

            starInTime.mark = timely
            starGoodsFull.mark = integrity
            starService.mark = quality
        } else {
            holder.setVisible(R.id.layout_evaluate, false).setVisible(R.id.tv_tip, true)
        }
    }


}
