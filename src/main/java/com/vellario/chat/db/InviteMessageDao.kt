/*
 * Opens the shared DemoDBManager from its context at construction and forwards invite and
 * unread-count writes to it; with a null context nothing is opened here.
 */
package com.vellario.chat.db

import android.content.Context
import com.vellario.chat.beans.InviteMessage

/**
 * 邀请通知的存取（context 为空时库不打开）
 */
class InviteMessageDao(context: Context?) {
    init {
        context?.let { DemoDBManager.getInstance().open(it) }
    }

    fun saveMessage(message: InviteMessage) = DemoDBManager.getInstance().saveMessage(message)

    fun saveUnreadMessageCount(count: Int) = DemoDBManager.getInstance().saveUnreadMessageCount(count)
}
