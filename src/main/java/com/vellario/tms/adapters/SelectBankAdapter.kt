/*
 * Lists bank choices in item_of_select_bank rows; it always reports three rows and binds no data,
 * so each row shows only the layout's own content.
 */
package com.vellario.tms.adapters

import android.content.Context

import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class SelectBankAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {

    override fun getViewId() = R.layout.item_of_select_bank

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    }

    override fun getItemCount() = 3
}
