package com.vellario.common.beans

/**
 * 聊天用户信息
 */
class ChatUserVO {
    var targetId: String = ""          //环信ID
    var name: String? = null           //昵称
    var img: String? = null            //头像
}
