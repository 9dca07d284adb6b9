/*
 * Binds CarrierBean rows into carrier list items: name, phone, createTime with a joined-date
 * suffix, sex as an image level, and a circular head image. Taps on the call icon go to
 * onHolderClick with the item and position.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.vellario.common.beans.CarrierBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.image.GlideUtil

/**
 * 承运人列表适配器
 */
class CarrierAdapter(context: Context) : CommonRecyclerAdapter<CarrierBean>(context) {
    override fun getViewId() = R.layout.item_of_dispatch_carrier

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val iv_head = holder.get<AppCompatImageView>(R.id.iv_head)
        val item = mList[position]
        holder.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_phone, item.tel)
                .setText(R.id.tv_time, item.createTime + " 入驻")
                .setImageLevel(R.id.iv_sex, item.sex)
        // A sex of 0 picks the lady head and any other value picks the man head. The chosen
        // drawable is passed to GlideUtil.loadCircleImage along with headImage.
        val drawableRes = when (item.sex) {
            0 -> {
                R.mipmap.bmp_lady_head
            }
            else -> {
                R.mipmap.bmp_man_head
            }
        }
        GlideUtil.loadCircleImage(mContext, iv_head, item.headImage, drawableRes)

        /**
         * call
         */
        holder.get<AppCompatImageView>(R.id.iv_call).setOnClickListener {
            // The click is rebound on each bind so it carries this row's item and position.
            onHolderClick?.onHolderClick(it, item, position)
        }
    }
}
