/*
 * Maps text chat messages that carry call, recall, conference or live-invite attributes to custom
 * row types and to the presenters that draw them. The chat list asks getCustomChatRowType for a
 * view type and getCustomChatRow for a presenter. Both methods test the attributes in the same
 * order, so a message matching several flags lands in the first matching branch in both. Anything
 * that is not a text message, or carries none of the flags, falls through to 0 or null.
 */
package com.vellario.chat.widgets

import android.widget.BaseAdapter

import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter
import com.vellario.chat.presenter.ChatRowConferenceInvitePresenter
import com.vellario.chat.presenter.ChatRowLivePresenter
import com.vellario.chat.presenter.EaseChatRecallPresenter
import com.vellario.chat.presenter.EaseChatVoiceCallPresenter

/**
 * 定制通话消息行提供者
 */
class CustomChatRowProvider : EaseCustomChatRowProvider {
    /**
     * Voice is checked before video and recall, so a message flagged as both a voice and a video
     * call gets a voice row type. Only the call types are split by the message's direction.
     */
    override fun getCustomChatRowType(message: EMMessage): Int {
        if (message.type == EMMessage.Type.TXT) {
            if (message.getBooleanAttribute("is_voice_call", false)) {
                return if (message.direct() === EMMessage.Direct.RECEIVE) MESSAGE_TYPE_RECV_VOICE_CALL else MESSAGE_TYPE_SENT_VOICE_CALL
            } else if (message.getBooleanAttribute("is_video_call", false)) {
                return if (message.direct() === EMMessage.Direct.RECEIVE) MESSAGE_TYPE_RECV_VIDEO_CALL else MESSAGE_TYPE_SENT_VIDEO_CALL
            } else if (message.getBooleanAttribute("message_recall", false)) {
                return MESSAGE_TYPE_RECALL
            } else if ("" != message.getStringAttribute("conferenceId", "")) {
                return MESSAGE_TYPE_CONFERENCE_INVITE
            } else if ("invite" == message.getStringAttribute("em_conference_op", "")) {
                return MESSAGE_TYPE_LIVE_INVITE
            }
        }
        // 0 matches none of the constants in the companion object.
        return 0
    }

    override fun getCustomChatRow(message: EMMessage, position: Int, adapter: BaseAdapter): EaseChatRowPresenter? {
        if (message.type == EMMessage.Type.TXT) {
            if (message.getBooleanAttribute("is_voice_call", false)
                    || message.getBooleanAttribute("is_video_call", false)) {
                return EaseChatVoiceCallPresenter()
            } else if (message.getBooleanAttribute("message_recall", false)) {
                return EaseChatRecallPresenter()
            } else if ("" != message.getStringAttribute("conferenceId", "")) {
                return ChatRowConferenceInvitePresenter()
            } else if ("invite" == message.getStringAttribute("em_conference_op", "")) {
                return ChatRowLivePresenter()
            }
        }
        return null
    }

    override fun getCustomChatRowTypeCount(): Int {
        return 14
    }

    companion object {
        /**
         * 发送短通话消息
         */
        const val MESSAGE_TYPE_SENT_VOICE_CALL = 1
        /**
         * 接收短通话消息
         */
        const val MESSAGE_TYPE_RECV_VOICE_CALL = 2
        /**
         * 发送通话消息
         */
        const val MESSAGE_TYPE_SENT_VIDEO_CALL = 3
        /**
         * 接收通话消息
         */
        const val MESSAGE_TYPE_RECV_VIDEO_CALL = 4
        /**
         * 会议邀请
         */
        const val MESSAGE_TYPE_CONFERENCE_INVITE = 5
        /**
         * 邀请主播
         */
        const val MESSAGE_TYPE_LIVE_INVITE = 6
        /**
         * 发送消息的撤回
         */
        const val MESSAGE_TYPE_RECALL = 9
    }
}
