/*
 * Binds driver records to item_of_my_driver rows and reports whether any record in the list has
 * isOneself set. The class and validity-date views are hidden when their values are blank. The
 * update-license button shows only when isInfo is false. The validity date is colored by the past
 * flag. Taps on the call icon, the delete icon and the update button always go to onHolderClick,
 * but remark taps go only for the isOneself record.
 */
package com.vellario.tms.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vellario.common.beans.DriverBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class MyDriverAdapter(context: Context) : CommonRecyclerAdapter<DriverBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        holder.setText(com.vellario.staff.R.id.tv_name, bean.name)
            .setText(R.id.tv_validity_date, mContext.getString(R.string.text_license_validity_date, bean.driverValidEndDate))
            .setText(R.id.tv_driver_class, bean.driverClass)
            .setText(R.id.tv_driver_age, "${bean.driverAge}年")
            .setText(R.id.tv_remark, bean.remark)
            .setImageLevel(R.id.iv_sex, bean.sex)
            .setVisible(R.id.tv_driver_class, StringUtil.isNotBlank(bean.driverClass))
            .setVisible(R.id.tv_validity_date, StringUtil.isNotBlank(bean.driverValidEndDate))
            .setVisible(R.id.btn_update_driver_license, !bean.isInfo)

        // Both branches set a color explicitly, so a recycled holder never keeps the previous
        // row's warning color.
        if (bean.past) {
            holder.setTextColor(R.id.tv_validity_date, ContextCompat.getColor(mContext, R.color.colorWarning))
        } else {
            holder.setTextColor(R.id.tv_validity_date, ContextCompat.getColor(mContext, R.color.colorSubTitle))
        }

        // For records whose isOneself is false, tapping the remark does nothing.
        holder.get<AppCompatTextView>(R.id.tv_remark).setOnClickListener {
            if (bean.isOneself) {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        }
        holder.get<AppCompatImageView>(R.id.iv_call).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
        holder.get<AppCompatTextView>(R.id.btn_update_driver_license).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }

    /**
     * Scans mList in order and returns at the first isOneself match; an empty list yields false.
     */
    val isHasOneself: Boolean
        get() {
            for (info in mList) {
                if (info.isOneself) {
                    return true
                }
            }
            return false
        }

    override fun getViewId(): Int =
        R.layout.item_of_my_driver
}
