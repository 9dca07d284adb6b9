/*
 * Holds chat settings as in-memory fields with fixed defaults, and forwards contact, robot and
 * current-username access to storage. Each contact or robot access opens a new UserDao. The
 * username is read from and written to MyPreferenceManager, so MyPreferenceManager.init must have
 * run before either username member is used.
 */
package com.vellario.chat.utils

import android.content.Context
import com.hyphenate.easeui.domain.EaseUser
import com.vellario.chat.beans.RobotUser
import com.vellario.chat.db.UserDao

/**
 * 聊天的设置（各项为默认值，应用里没有改它们的页面）、联系人和当前用户名的存取
 */
class ChatModel(private val context: Context) {
    //自定义服务器与 appkey
    var isCustomServerEnable = false
    var restServer: String? = null
    var imServer = ""
    var isCustomAppkeyEnabled = false
    var cutomAppkey = ""

    //群组与附件
    var isChatroomOwnerLeaveAllowed = true
    var isDeleteMessagesAsExitGroup = true
    var isAutoAcceptGroupInvitation = true
    var isSetTransferFileByUser = true
    var isSetAutodownloadThumbnail = true

    //新消息提醒
    var settingMsgNotification = true
    var settingMsgSound = true
    var settingMsgVibrate = true
    var settingMsgSpeaker = true
    var disabledIds: List<String>? = null
    var disabledGroups: List<String>? = null

    //通话离线推送、正在输入、消息漫游
    var isPushCall = false
    var isShowMsgTyping = false
    var isMsgRoaming = false

    //同步标记
    var groupsSynced = false
    var contactSynced = false
    var blacklistSynced = false

    fun saveContact(user: EaseUser) = UserDao(context).saveContact(user)

    fun getContactList(): MutableMap<String, EaseUser> = UserDao(context).contactList

    fun saveContactList(list: List<EaseUser>) = UserDao(context).saveContactList(list)

    val robotList: Map<String, RobotUser>?
        get() = UserDao(context).robotUser

    fun setCurrentUserName(username: String) {
        MyPreferenceManager.getInstance().currentUsername = username
    }

    val currentUsernName: String?
        get() = MyPreferenceManager.getInstance().currentUsername
}
