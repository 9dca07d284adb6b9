/*
 * Shows exactly three rows of the item_of_my_bank layout, whatever its list holds.
 */
package com.vellario.tms.adapters

import android.content.Context
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class MyBankAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {
    /**
     * Rows are left as inflated; no data is bound.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

    }

    override fun getItemCount(): Int = 3

    override fun getViewId(): Int = R.layout.item_of_my_bank
}
