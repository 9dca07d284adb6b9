/*
 * Shows a call-record message as a text row labelled as a voice or a video call, aligned to the
 * start when received and to the end when sent.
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
 * 语音或视频通话的记录：通话类型和结果（时长、已拒绝等），按收发靠左或靠右
 */
class EaseChatVoiceCallPresenter : EaseChatRowPresenter() {
    override fun onCreateChatRow(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter): View {
        // is_video_call defaults to false, so a record without that attribute is labelled as a
        // voice call.
        val type = if (message.getBooleanAttribute("is_video_call", false)) R.string.video_call else R.string.voice_call
        val gravity = if (message.direct() == EMMessage.Direct.RECEIVE) Gravity.START else Gravity.END
        return textRow(context, message, "[" + context.getString(type) + "] ", gravity)
    }
}
