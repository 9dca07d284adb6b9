/*
 * Renders drivers as list rows, the same as the carrier driver list, plus a line built from the
 * carrier names in each driver's bean. Taps on the call icon reach onHolderClick with the bean and
 * position of that row.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.common.beans.DriverBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class DriverAdapter(context: Context) : CommonRecyclerAdapter<DriverBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_dispatch_driver
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        holder.setText(R.id.tv_name, bean.name)
            .setText(R.id.tv_phone, bean.tel)
            .setText(R.id.tv_driver_class, bean.driverClass)
            .setText(R.id.tv_driver_age, bean.driverAge.toString() + "年")
            .setImageLevel(R.id.iv_sex, bean.sex)
            .setVisible(R.id.tv_driver_class, StringUtil.isNotBlank(bean.driverClass))
        val carrierNames = bean.carrierNameList
        // Names are joined with commas into the text_from_carrier template, so two names A and B
        // become "A,B" inside it. With a null or empty list the text is set to empty, so a
        // recycled row does not keep the previous driver's carriers.
        if (!carrierNames.isNullOrEmpty()) {
            holder.setText(
                R.id.tv_carrier,
                mContext.getString(
                    R.string.text_from_carrier,
                    StringUtil.combineList(bean.carrierNameList, ",")
                )
            )
        } else holder.setText(R.id.tv_carrier, "")

        val iv_call = holder.get<AppCompatImageView>(R.id.iv_call)
        // The tap is forwarded with the bean captured at bind time; with no callback set it is
        // ignored.
        iv_call.setOnClickListener { clickView ->
            onHolderClick?.onHolderClick(clickView, bean, position)
        }
    }

}
