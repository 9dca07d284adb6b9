/*
 * Binds AddressBean rows with the name, the full address, and the contact and phone joined by two
 * tabs.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import com.vellario.common.beans.AddressBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class SelectAddressAdapter(context: Context) : CommonRecyclerAdapter<AddressBean>(context) {
    override fun getViewId() = R.layout.item_of_dispatch_address
    /**
     * The divider is hidden only on the last row: with 3 items, rows 0 and 1 show it and row 2
     * does not.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = getMList()[position]
        holder.let {
            it.setText(R.id.tv_address_name, bean.name)
                    .setText(R.id.tv_address, bean.allAddress)
                    .setText(R.id.tv_contact, "${bean.contact}\t\t${bean.tel}")
                    .setVisible(R.id.line, position != itemCount - 1)
        }
    }
}
