/*
 * Keeps an in-memory profile for the logged-in chat user. A fresh EaseUser is made whenever the
 * stored one is missing or has another username, and that profile's nickname or avatar is then
 * updated.
 */
package com.vellario.chat.utils

import android.content.Context
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.domain.EaseUser

/**
 * 当前聊天用户自己的昵称和头像（服务器的 easemob/index 带回），没有取到时为空
 */
class UserProfileManager {
    var currentUserInfo: EaseUser? = null
        private set

    fun init(context: Context) {
        // init only clears the profile; the context is not used.
        reset()
    }

    private fun profile(): EaseUser {
        val user = currentUserInfo?.takeIf { it.username == EMClient.getInstance().currentUser }
            ?: EaseUser(EMClient.getInstance().currentUser)
        currentUserInfo = user
        return user
    }

    fun updateCurrentUserNickName(nickname: String) {
        profile().nickname = nickname
    }

    fun updateCurrentUserAvatar(avatar: String?) {
        profile().avatar = avatar
    }

    fun reset() {
        currentUserInfo = null
    }
}
