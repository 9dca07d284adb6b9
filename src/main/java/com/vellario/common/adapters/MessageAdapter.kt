/*
 * Binds each MessageBean to a message row showing its title, its creation time and the text of its
 * nested content object.
 */
package com.vellario.common.adapters

import android.content.Context
import com.vellario.common.R
import com.vellario.common.beans.MessageBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class MessageAdapter(context: Context): CommonRecyclerAdapter<MessageBean>(context) {

    override fun getViewId(): Int = R.layout.item_of_message

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        // content is nullable, so a message without a content object passes null as the row's
        // content text.
        holder.setText(R.id.tv_title, bean.title)
            .setText(R.id.tv_time, bean.createTime)
            .setText(R.id.tv_content, bean.content?.content)
    }
}
