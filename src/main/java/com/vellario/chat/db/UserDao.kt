/*
 * Opens the shared DemoDBManager at construction and forwards contact and robot reads and writes
 * to it; with a null context nothing is opened here.
 */
package com.vellario.chat.db

import android.content.Context
import com.hyphenate.easeui.domain.EaseUser
import com.vellario.chat.beans.RobotUser

/**
 * 联系人和机器人的存取（context 为空时库不打开，读写都无结果）
 */
class UserDao(context: Context?) {
    init {
        context?.let { DemoDBManager.getInstance().open(it) }
    }

    fun saveContact(user: EaseUser) = DemoDBManager.getInstance().saveContact(user)

    fun saveContactList(list: List<EaseUser>) = DemoDBManager.getInstance().saveContactList(list)

    /**
     * Queries the table again on every read; no copy is kept here.
     */
    val contactList: MutableMap<String, EaseUser>
        get() = DemoDBManager.getInstance().getContactList()

    val robotUser: Map<String, RobotUser>?
        get() = DemoDBManager.getInstance().getRobotList()
}
