package com.vellario.common.utils

import com.qcloud.qclib.utils.SharedUtil

/**
 * 未读消息数：系统通知(推送)和聊天消息分开记，存在 SharedUtil 里，重开应用后仍在。
 * 工作台角标显示两者之和，没有聊天的角色(收货人、发货人)只显示通知数。
 */
object MessageUtil {

    private const val KEY_MESSAGE_NUM = "unread_message_num"
    private const val KEY_CONVERSATION_NUM = "unread_conversation_num"

    /** 收到一条推送通知 */
    fun addMessageNum() {
        SharedUtil.writeInt(KEY_MESSAGE_NUM, getUnReadMessage() + 1)
    }

    /** 打开通知列表，通知全部已读 */
    fun clearMessageNum() {
        SharedUtil.writeInt(KEY_MESSAGE_NUM, 0)
    }

    /** 收到一条聊天消息 */
    fun addConversationNum() {
        SharedUtil.writeInt(KEY_CONVERSATION_NUM, getUnReadConversation() + 1)
    }

    /**
     * 打开一个会话，减去它的未读数(不小于 0)
     *
     * @param num 该会话的未读数
     */
    fun clearConversationNum(num: Int) {
        SharedUtil.writeInt(KEY_CONVERSATION_NUM, Math.max(getUnReadConversation() - num, 0))
    }

    /** 未读通知数 */
    fun getUnReadMessage(): Int = SharedUtil.getInt(KEY_MESSAGE_NUM, 0)

    private fun getUnReadConversation(): Int = SharedUtil.getInt(KEY_CONVERSATION_NUM, 0)

    /** 未读总数：通知加聊天消息 */
    fun getUnRead(): Int = getUnReadMessage() + getUnReadConversation()
}
