/*
 * Binds one vehicle row with plate number, licence validity date, length and type, and routes four
 * button taps to one callback. Flags on CarBean choose the date color and which of two labels each
 * picture or insurance button gets.
 */
package com.vellario.tms.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vellario.common.beans.CarBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

class MyCarAdapter(context: Context) : CommonRecyclerAdapter<CarBean>(context) {
    override fun getViewId(): Int = R.layout.item_of_my_car

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]

        // A null carLength shows as "0", and the type view is hidden when vehicleType is blank.
        holder.setText(R.id.tv_car_number, bean.plateNo)
            .setText(
                R.id.tv_validity_date,
                mContext.getString(R.string.text_license_validity_date, bean.expiringDate)
            )
            .setText(
                R.id.tv_car_length,
                mContext.getString(R.string.text_car_length, bean.carLength ?: "0")
            )
            .setText(R.id.tv_car_type, bean.vehicleType)
            .setVisible(R.id.tv_car_type, StringUtil.isNotBlank(bean.vehicleType))

        // Both branches set a color so that a reused row never keeps the warning color of the row
        // it showed before.
        if (bean.past) {
            holder.setTextColor(
                R.id.tv_validity_date,
                ContextCompat.getColor(mContext, R.color.colorWarning)
            )
        } else {
            holder.setTextColor(
                R.id.tv_validity_date,
                ContextCompat.getColor(mContext, R.color.colorSubTitle)
            )
        }

        // Each flag picks one of two fixed labels; the texts are literal strings, not resources.
        if (bean.bodyDetailsImgs) {
            holder.setText(R.id.btn_update_picture, "更新车况图片")
        } else {
            holder.setText(R.id.btn_update_picture, "完善车况图片")
        }
        if (bean.policyInsuranceImg) {
            holder.setText(R.id.btn_update_insurance, "更新保险资料")
        } else {
            holder.setText(R.id.btn_update_insurance, "完善保险资料")
        }

        // All four listeners send the same bean and position, so the receiver must tell the
        // actions apart by the clicked view's id. Nothing happens while onHolderClick is null.
        holder.get<AppCompatImageView>(R.id.iv_delete)
            .setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        holder.get<AppCompatTextView>(R.id.btn_update_picture)
            .setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        holder.get<AppCompatTextView>(R.id.btn_update_insurance)
            .setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        holder.get<AppCompatTextView>(R.id.btn_update_driving_license)
            .setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
    }
}
