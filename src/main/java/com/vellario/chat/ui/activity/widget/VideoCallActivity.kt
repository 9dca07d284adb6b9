package com.vellario.chat.ui.activity.widget

import android.media.AudioManager
import android.media.RingtoneManager
import android.media.SoundPool
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.TextView
import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMCallStateChangeListener.CallError
import com.hyphenate.chat.EMCallStateChangeListener.CallState
import com.hyphenate.chat.EMClient
import com.vellario.chat.R
import com.vellario.chat.enums.CallingState
import com.vellario.chat.ui.activity.BaseCallActivity
import com.vellario.chat.ui.activity.viewmodel.impl.VideoCallVMImpl
import com.vellario.chat.utils.ChatHelper
import java.util.UUID

/**
 * 视频通话页，呼出和接听共用，同语音通话页；通话动作由 BaseCallActivity 的 handler 处理
 */
class VideoCallActivity : BaseCallActivity<VideoCallVMImpl>(), View.OnClickListener {
    private lateinit var callStateTextView: TextView
    private lateinit var chronometer: Chronometer
    private var endCallTriggerByMe = false

    override fun getLayoutId() = R.layout.activity_video_call

    override fun initViewModel() = VideoCallVMImpl::class.java

    override fun initViewAndData() {
        ChatHelper.getInstance().isVideoCalling = true
        callType = 1
        callStateTextView = findViewById(R.id.tv_call_state)
        chronometer = findViewById(R.id.chronometer)
        findViewById<View>(R.id.btn_refuse_call).setOnClickListener(this)
        findViewById<View>(R.id.btn_answer_call).setOnClickListener(this)
        findViewById<View>(R.id.btn_hangup_call).setOnClickListener(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        addCallStateListener()
        msgid = UUID.randomUUID().toString()
        username = intent.getStringExtra("username")
        isInComingCall = intent.getBooleanExtra("isComingCall", false)
        findViewById<TextView>(R.id.tv_nick).text = username
        if (!isInComingCall) {
            // 呼叫方
            soundPool = SoundPool(1, AudioManager.STREAM_RING, 0)
            outgoing = soundPool!!.load(this, R.raw.em_outgoing, 1)
            findViewById<View>(R.id.ll_coming_call).visibility = View.INVISIBLE
            findViewById<View>(R.id.btn_hangup_call).visibility = View.VISIBLE
            callStateTextView.setText(R.string.Are_connected_to_each_other)
            handler?.sendEmptyMessage(MSG_CALL)
            handler?.postDelayed({ streamID = playMakeCallSounds() }, 300)
        } else {
            // 接听方：扬声器响铃
            audioManager?.mode = AudioManager.MODE_RINGTONE
            audioManager?.isSpeakerphoneOn = true
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            ringtone?.play()
        }
        handler?.removeCallbacks(timeoutHangup)
        // 50秒后，如果通话还没建立起来，执行超时挂断
        handler?.postDelayed(timeoutHangup, 50 * 1000L)
    }

    private fun addCallStateListener() {
        callStateListener = object : EMCallStateChangeListener {
            override fun onCallStateChanged(callState: CallState?, error: CallError?) {
                runOnUiThread { onCallState(callState, error) }
            }
        }
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener)
    }

    private fun onCallState(callState: CallState?, error: CallError?) {
        when (callState) {
            CallState.CONNECTING -> callStateTextView.setText(R.string.Are_connected_to_each_other)
            CallState.CONNECTED -> callStateTextView.setText(R.string.have_connected_with)
            CallState.ACCEPTED -> {
                handler?.removeCallbacks(timeoutHangup)
                soundPool?.stop(streamID)
                // 视频通话用扬声器
                openSpeakerOn()
                chronometer.visibility = View.VISIBLE
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
                callStateTextView.setText(R.string.In_the_call)
                callingState = CallingState.NORMAL
            }
            CallState.DISCONNECTED -> {
                handler?.removeCallbacks(timeoutHangup)
                chronometer.stop()
                callDruationText = chronometer.text.toString()
                val (state, text) = when (error) {
                    CallError.REJECTED -> CallingState.BEREFUSED to R.string.The_other_party_refused_to_accept
                    CallError.ERROR_TRANSPORT -> callingState to R.string.Connection_failure
                    CallError.ERROR_UNAVAILABLE -> CallingState.OFFLINE to R.string.The_other_party_is_not_online
                    CallError.ERROR_BUSY -> CallingState.BUSY to R.string.The_other_is_on_the_phone_please
                    CallError.ERROR_NORESPONSE -> CallingState.NO_RESPONSE to R.string.The_other_party_did_not_answer_new
                    CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED, CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED ->
                        CallingState.VERSION_NOT_SAME to R.string.call_version_inconsistent
                    else -> when {
                        isRefused -> CallingState.REFUSED to R.string.Refused
                        isAnswered -> CallingState.NORMAL to if (endCallTriggerByMe) R.string.hang_up else R.string.The_other_is_hang_up
                        isInComingCall -> CallingState.UNANSWERED to R.string.did_not_answer
                        callingState != CallingState.NORMAL -> CallingState.CANCELLED to R.string.Has_been_cancelled
                        else -> callingState to R.string.hang_up
                    }
                }
                callingState = state
                callStateTextView.setText(text)
                // 结果显示片刻后记下通话并关闭
                handler?.postDelayed({
                    EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener)
                    saveCallRecord()
                    finish()
                }, 200)
            }
            else -> {
            }
        }
    }

    override fun onClick(v: View) {
        v.isEnabled = false
        when (v.id) {
            R.id.btn_refuse_call -> {
                isRefused = true
                handler?.sendEmptyMessage(MSG_REJECT)
            }
            R.id.btn_answer_call -> {
                callStateTextView.text = "正在接听..."
                findViewById<View>(R.id.ll_coming_call).visibility = View.INVISIBLE
                findViewById<View>(R.id.btn_hangup_call).visibility = View.VISIBLE
                openSpeakerOn()
                handler?.sendEmptyMessage(MSG_ANSWER)
            }
            R.id.btn_hangup_call -> {
                chronometer.stop()
                endCallTriggerByMe = true
                callStateTextView.setText(R.string.hanging_up)
                handler?.sendEmptyMessage(MSG_END)
            }
        }
    }

    override fun onDestroy() {
        ChatHelper.getInstance().isVideoCalling = false
        super.onDestroy()
    }

    /** 通话中返回键不关闭页面 */
    override fun onBackPressed() {
        callDruationText = chronometer.text.toString()
    }
}
