package com.vellario.chat.adapters

import android.content.Context
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.util.DateUtils
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.image.GlideUtil
import com.vellario.chat.R
import java.util.Date

/**
 * 会话列表：对方的名字和头像、最后一条消息、时间、未读数；可按名字或 id 筛选
 */
class ConversationAdapter(context: Context) : CommonRecyclerAdapter<EMConversation>(context), Filterable {
    private var allList: List<EMConversation> = emptyList()

    override fun getViewId() = R.layout.item_of_conversation

    /** 新的全部会话，筛选在其中进行 */
    fun initList(list: List<EMConversation>) {
        allList = list
        replaceList(list)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = mList[position]
        val user = EaseUserUtils.getUserInfo(item.conversationId())
        holder.setText(R.id.tv_name, user?.nickname ?: item.conversationId())
        val last = item.lastMessage
        holder.setText(R.id.tv_message, last?.let { EaseCommonUtils.getMessageDigest(it, mContext) })
        holder.setText(R.id.tv_time, last?.let { DateUtils.getTimestampString(Date(it.msgTime)) })
        holder.setText(R.id.tv_unread, item.unreadMsgCount.toString())
        holder.setVisible(R.id.tv_unread, item.unreadMsgCount > 0)
        val avatar = holder.get<ImageView>(R.id.iv_avatar)
        if (EaseUI.getInstance().avatarOptions?.avatarShape == 1) {
            GlideUtil.loadCircleImage(mContext, avatar, user?.avatar, R.mipmap.img_default_portrait)
        } else {
            GlideUtil.loadImage(mContext, avatar, user?.avatar, R.mipmap.img_default_portrait)
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val key = constraint?.toString()?.trim() ?: ""
            val list = allList.filter {
                key.isEmpty() || it.conversationId().contains(key) ||
                        EaseUserUtils.getUserInfo(it.conversationId())?.nickname?.contains(key) == true
            }
            return FilterResults().apply {
                values = list
                count = list.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            replaceList(results.values as List<*>)
        }
    }
}
