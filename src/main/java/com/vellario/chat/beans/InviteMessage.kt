package com.vellario.chat.beans

/**
 * 好友或群的邀请通知
 */
class InviteMessage {
    var from: String? = null        //发起人
    var reason: String? = null      //附言
    var time: Long = 0              //时间
}
