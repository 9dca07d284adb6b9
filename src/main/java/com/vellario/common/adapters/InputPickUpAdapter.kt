/*
 * Shows a list of SendBillBean pick-up entries, each drawn by an InputPickUpView through
 * refreshData. Each row has a delete icon that removes it through the base adapter's remove.
 */
package com.vellario.common.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.vellario.common.R
import com.vellario.common.beans.SendBillBean
import com.vellario.common.widgets.customview.InputPickUpView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 输入取件单
 */
class InputPickUpAdapter(context: Context): CommonRecyclerAdapter<SendBillBean>(context) {

    override fun getViewId(): Int = R.layout.item_of_input_pick_up_order

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val view = holder.get<InputPickUpView>(R.id.input_view)
        val item = mList[position]
        view.refreshData(item)
        // The first row never shows the delete icon, so only the rows after it can be removed with
        // this icon.
        holder.setVisible(R.id.iv_delete, position != 0)
        holder.get<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
            remove(position)
        }
    }
}
