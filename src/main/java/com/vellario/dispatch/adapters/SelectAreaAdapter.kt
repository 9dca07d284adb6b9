/*
 * Binds AreaBean rows that show only the area name.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import com.vellario.common.beans.AreaBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

//选择地区列表
class SelectAreaAdapter(context: Context) : CommonRecyclerAdapter<AreaBean>(context) {
    override fun getViewId() = R.layout.item_of_area
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = getMList()[position]
        // The divider shows on every row except the last, so a single-item list shows none.
        holder.setText(R.id.tv_value, bean.name)
            .setVisible(R.id.line, position != itemCount - 1)
    }
}
