/*
 * Renders clients as list rows showing contact, short name and company name. Taps on the call icon
 * are forwarded to onHolderClick with the client and its position.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.common.beans.ClientBean
import com.vellario.dispatch.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class MyClientAdapter(context: Context) : CommonRecyclerAdapter<ClientBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_dispatch_client
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        // abbr fills the client name view and name fills the company view.
        holder.setText(R.id.tv_contact, bean.contact)
            .setText(R.id.tv_client_name, bean.abbr)
            .setText(R.id.tv_company, bean.name)
        val iv_call = holder.get<AppCompatImageView>(R.id.iv_call)
        iv_call.setOnClickListener { clickView ->
            onHolderClick?.onHolderClick(clickView, bean, position)
        }
    }
}
