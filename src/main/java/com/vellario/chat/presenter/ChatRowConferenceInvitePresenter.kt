/*
 * Builds each conference invite row through textRow, passing the message, the conference_invite
 * string in square brackets followed by a space, and centered gravity.
 */
package com.vellario.chat.presenter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.BaseAdapter
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter
import com.vellario.chat.R

/**
 * 会议邀请：标签加邀请的文字
 */
class ChatRowConferenceInvitePresenter : EaseChatRowPresenter() {
    override fun onCreateChatRow(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter): View =
        textRow(context, message, "[" + context.getString(R.string.conference_invite) + "] ", Gravity.CENTER)
}
