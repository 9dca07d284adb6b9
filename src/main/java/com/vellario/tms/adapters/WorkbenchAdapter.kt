/*
 * Provides workbench rows with the item_of_workbench layout; binding sets no values, so each row
 * shows the layout's own content, and the count comes from the base adapter.
 */
package com.vellario.tms.adapters

import android.content.Context

import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 工作台适配器
 */
class WorkbenchAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {

    override fun getViewId() = R.layout.item_of_workbench

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    }
}
