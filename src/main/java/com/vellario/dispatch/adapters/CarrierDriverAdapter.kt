/*
 * Renders each driver of a carrier as a list row. onBindViewHolder fills the name, phone, driver
 * class and age from the DriverBean at that position, and forwards taps on the call icon to the
 * shared onHolderClick callback with that bean and position.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.common.beans.DriverBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class CarrierDriverAdapter(context: Context) : CommonRecyclerAdapter<DriverBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_dispatch_carrier_driver
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        // Age gets the 年 suffix, so 5 shows as 5年. The class view is hidden whenever the class is
        // blank, so a recycled row never keeps an empty label visible.
        holder.setText(R.id.tv_name, bean.name)
            .setText(R.id.tv_phone, bean.tel)
            .setText(R.id.tv_driver_class, bean.driverClass)
            .setText(R.id.tv_driver_age, bean.driverAge.toString() + "年")
            .setImageLevel(R.id.iv_sex, bean.sex)
            .setVisible(R.id.tv_driver_class, StringUtil.isNotBlank(bean.driverClass))
        val iv_call = holder.get<AppCompatImageView>(R.id.iv_call)
        // With no onHolderClick set, taps do nothing.
        iv_call.setOnClickListener { clickView ->
            onHolderClick?.onHolderClick(clickView, bean, position)
        }
    }

}
