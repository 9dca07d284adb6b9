/*
 * Handles an incoming-call broadcast by opening the video or the voice call screen in incoming
 * mode, with the caller taken from the "from" extra. The broadcast is ignored while the chat
 * helper reports no login.
 */
package com.vellario.chat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vellario.chat.ui.activity.widget.VideoCallActivity
import com.vellario.chat.ui.activity.widget.VoiceCallActivity
import com.vellario.chat.utils.ChatHelper

/**
 * 来电广播：按通话类型打开视频或语音通话页（接听方）；未登录聊天时不理会
 */
class CallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!ChatHelper.getInstance().isLoggedIn) return
        // Only the exact "type" value "video" picks the video screen; any other or missing value
        // opens the voice screen.
        val target = if (intent.getStringExtra("type") == "video") VideoCallActivity::class.java else VoiceCallActivity::class.java
        context.startActivity(
            Intent(context, target)
                .putExtra("username", intent.getStringExtra("from"))
                .putExtra("isComingCall", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
