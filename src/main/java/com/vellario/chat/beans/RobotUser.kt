package com.vellario.chat.beans

import com.hyphenate.easeui.domain.EaseUser

/**
 * 机器人聊天对象
 */
class RobotUser(username: String) : EaseUser(username)
