/*
 * Binds each BindDriverBean into a numbered driver-input row. It passes the adapter-wide isOneself
 * flag to InputDriverView.bindDriver and forwards taps on the row's remove icon to the base
 * adapter's onHolderClick.
 */
package com.vellario.tms.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.chat.R
import com.vellario.common.beans.BindDriverBean
import com.vellario.tms.widgets.customview.InputDriverView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * isOneself is fixed at construction and applied to every row.
 */
class BindDriverAdapter(context: Context, private val isOneself: Boolean) : CommonRecyclerAdapter<BindDriverBean>(context) {

    override fun getViewId(): Int {
        return com.vellario.tms.R.layout.item_of_bind_driver
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val view = holder.get(R.id.layout_driver) as InputDriverView
        val bean = mList[position]
        // Rows are labelled from one, so position 0 shows "司机1".
        holder.setText(com.vellario.staff.R.id.tv_name, "司机" + (position + 1))
                .setVisible(com.vellario.tms.R.id.iv_remove, position != 0)
        view.bindDriver(bean, isOneself)
        (holder.get(com.vellario.tms.R.id.iv_remove) as AppCompatImageView).setOnClickListener {
            onHolderClick?.onHolderClick(it, bean, position)
        }
    }
}
