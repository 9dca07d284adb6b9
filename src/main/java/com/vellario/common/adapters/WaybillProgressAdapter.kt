/*
 * Renders a waybill progress timeline from WaybillProgressBean rows. Each row shows a step number,
 * the name and time, an optional warning and operator name, and an optional picture whose taps go
 * to onHolderClick. The first row is drawn in stronger text colors, and every later row uses the
 * hint color.
 */
package com.vellario.common.adapters

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.vellario.common.R
import com.vellario.common.beans.WaybillProgressBean
import com.vellario.common.widgets.customview.SeeBigImageView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.utils.StringUtil

class WaybillProgressAdapter(context: Context) : CommonRecyclerAdapter<WaybillProgressBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_waybill_progress
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val ivPicture = holder.get<SeeBigImageView>(R.id.iv_picture)

        val bean = mList[position]

        // Numbers count down from the top: with 4 items, position 0 shows 4 and position 3 shows
        // 1.
        holder.setText(R.id.tv_index, (itemCount - position).toString())
            .setText(R.id.tv_name, bean.name)
            .setText(R.id.tv_time, bean.time)
            .setText(R.id.tv_remark, bean.warning)
            .setText(R.id.tv_operation_name, bean.userName)
            .setVisible(R.id.tv_remark, StringUtil.isNotBlank(bean.warning))
            .setVisible(R.id.tv_operation_name, StringUtil.isNotBlank(bean.userName))

        if (position == 0) {
            holder.setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, R.color.colorText))
                .setTextColor(R.id.tv_time, ContextCompat.getColor(mContext, R.color.colorTitle))
        } else {
            holder.setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, R.color.colorHint))
                .setTextColor(R.id.tv_time, ContextCompat.getColor(mContext, R.color.colorHint))
        }

        // Any non-null imgs value, even an empty string, makes the picture visible; only null
        // hides it.
        if (bean.imgs != null) {
            ivPicture.visibility = View.VISIBLE
            ivPicture.setImage(bean.imgs ?: "")
            ivPicture.setOnViewClickListener(object : BaseLinearLayout.OnViewClickListener {
                override fun onViewClick(view: View) {
                    onHolderClick?.onHolderClick(ivPicture, mList[position], position)
                }
            })
        } else {
            ivPicture.visibility = View.GONE
        }

    }
}
