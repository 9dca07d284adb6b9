/*
 * Shows wallet detail rows from item_of_wallet_detail; the count is fixed at thirty and binding
 * sets nothing, so rows show only the layout's own content.
 */
package com.vellario.tms.adapters

import android.content.Context

import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class WalletDetailAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {

    override fun getViewId() = R.layout.item_of_wallet_detail

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    }

    override fun getItemCount() = 30
}
