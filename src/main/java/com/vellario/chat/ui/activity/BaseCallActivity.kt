/*
 * Base screen for voice and video calls. Subclasses send MSG_CALL, MSG_ANSWER, MSG_REJECT or
 * MSG_END to handler, which runs the matching call-manager action on the main thread and closes
 * the screen if the SDK throws. Audio routing is switched between ringtone and communication modes
 * through audioManager, and onDestroy sets it back to normal. The fields record the peer, whether
 * the call was incoming or answered, and how it ended. saveCallRecord reads them to store one text
 * message describing the outcome. audioManager and handler are created before super.onCreate so
 * that subclass setup can use them.
 */
package com.vellario.chat.ui.activity

import android.media.AudioManager
import android.media.Ringtone
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.exceptions.HyphenateException
import com.qcloud.qclib.toast.QToast
import com.vellario.chat.R
import com.vellario.chat.enums.CallingState
import com.vellario.common.base.BaseActivity
import com.vellario.common.compatible.BaseViewModel

/**
 * 语音、视频通话页的共同部分。通话动作以 handler 的消息发出：1 呼叫，2 接听，3 拒接，4 挂断；
 * 通话结束时 saveCallRecord 把结果记进与对方的会话
 */
abstract class BaseCallActivity<VM : BaseViewModel> : BaseActivity<VM>() {
    /** 0 语音，1 视频 */
    var callType = 0
    /**
     * When set, saveCallRecord reuses this as the record's message id; otherwise the new message
     * keeps the id it was created with.
     */
    var msgid: String? = null
    var username: String? = null
    var isInComingCall = false
    var isRefused = false
    var isAnswered = false
    /**
     * Defaults to CANCELLED, so a call that ends with no state update is recorded as cancelled.
     */
    var callingState = CallingState.CANCELLED
    /**
     * Duration text placed into the call_duration string when callingState is NORMAL.
     */
    var callDruationText: String? = null
    var callStateListener: EMCallStateChangeListener? = null
    var audioManager: AudioManager? = null
    var soundPool: SoundPool? = null
    /**
     * Sound id in soundPool of the outgoing ring that playMakeCallSounds plays.
     */
    var outgoing = 0
    /**
     * Stays -1 until a ring stream plays; MSG_END stops this stream.
     */
    var streamID = -1
    var ringtone: Ringtone? = null
    var handler: Handler? = null

    /** 超时未接通时挂断 */
    val timeoutHangup = Runnable { handler?.sendEmptyMessage(MSG_END) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 子类的 initViewAndData（在 super.onCreate 里）就要用到
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Uses the main looper, so call actions and the finish() on failure run on the UI thread.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val callManager = EMClient.getInstance().callManager()
                try {
                    when (msg.what) {
                        // callType 1 places a video call; any other value places a voice call.
                        MSG_CALL -> if (callType == 1) callManager.makeVideoCall(username) else callManager.makeVoiceCall(username)
                        MSG_ANSWER -> {
                            ringtone?.stop()
                            callManager.answerCall()
                            // Set only after answerCall returns without throwing.
                            isAnswered = true
                        }
                        MSG_REJECT -> {
                            ringtone?.stop()
                            callManager.rejectCall()
                        }
                        MSG_END -> {
                            // Stops the outgoing ring first, in case the call never connected.
                            soundPool?.stop(streamID)
                            callManager.endCall()
                        }
                    }
                } catch (e: HyphenateException) {
                    // 没有可操作的通话：提示后关闭
                    QToast.show(this@BaseCallActivity, e.message ?: "")
                    finish()
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    /** 播放呼叫等待音，返回播放的 streamID */
    fun playMakeCallSounds(): Int {
        audioManager?.mode = AudioManager.MODE_RINGTONE
        audioManager?.isSpeakerphoneOn = true
        // Plays at 0.3 volume on both channels, priority 1, loop -1 (repeat until stopped), normal
        // rate. Returns -1 when there is no soundPool.
        return soundPool?.play(outgoing, 0.3f, 0.3f, 1, -1, 1f) ?: -1
    }

    fun openSpeakerOn() {
        // Communication mode with the speaker on plays call audio out loud. closeSpeakerOn keeps
        // the mode but routes audio to the earpiece.
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isSpeakerphoneOn = true
    }

    fun closeSpeakerOn() {
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isSpeakerphoneOn = false
    }

    /** 把通话的结果（时长或未通的原因）记进与对方的会话，以通话记录的样子显示 */
    fun saveCallRecord() {
        // An incoming call is stored as a received message from the peer and an outgoing one as a
        // sent message to the peer. Either way it lands in the conversation with that peer, and
        // its direction follows who placed the call.
        val message = if (isInComingCall) {
            EMMessage.createReceiveMessage(EMMessage.Type.TXT).also { it.from = username }
        } else {
            EMMessage.createSendMessage(EMMessage.Type.TXT).also { it.to = username }
        }
        // The when is exhaustive over CallingState, so any new state needs its own string here
        // before the code compiles.
        val text = when (callingState) {
            CallingState.NORMAL -> getString(R.string.call_duration, callDruationText)
            CallingState.REFUSED -> getString(R.string.Refused)
            CallingState.BEREFUSED -> getString(R.string.The_other_party_refused_to_accept)
            CallingState.OFFLINE -> getString(R.string.The_other_party_is_not_online)
            CallingState.BUSY -> getString(R.string.The_other_is_on_the_phone_please)
            CallingState.NO_RESPONSE -> getString(R.string.The_other_party_did_not_answer_new)
            CallingState.UNANSWERED -> getString(R.string.did_not_answer)
            CallingState.VERSION_NOT_SAME -> getString(R.string.call_version_inconsistent)
            CallingState.CANCELLED -> getString(R.string.Has_been_cancelled)
        }
        message.addBody(EMTextMessageBody(text))
        msgid?.let { message.msgId = it }
        // Saved as already read and already sent, since the record is written locally and never
        // goes through sending.
        message.isUnread = false
        message.status = EMMessage.Status.SUCCESS
        // The attribute name carries the call type. EaseChatVoiceCallPresenter reads is_video_call
        // to choose its label.
        message.setAttribute(if (callType == 1) "is_video_call" else "is_voice_call", true)
        EMClient.getInstance().chatManager().saveMessage(message)
    }

    override fun onDestroy() {
        // Dropping every pending message and callback, including timeoutHangup, keeps call actions
        // from running after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
        soundPool?.release()
        ringtone?.stop()
        // Resets the mode and the speaker so the call's audio routing does not outlast the screen.
        audioManager?.mode = AudioManager.MODE_NORMAL
        audioManager?.isSpeakerphoneOn = false
        super.onDestroy()
    }

    companion object {
        /**
         * Message codes for handler; handleMessage ignores any other what value.
         */
        const val MSG_CALL = 1
        const val MSG_ANSWER = 2
        const val MSG_REJECT = 3
        const val MSG_END = 4
    }
}
