package com.vellario.chat.ui.activity.widget

import android.media.AudioManager
import android.media.RingtoneManager
import android.media.SoundPool
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMCallStateChangeListener.CallError
import com.hyphenate.chat.EMCallStateChangeListener.CallState
import com.hyphenate.chat.EMClient
import com.hyphenate.exceptions.HyphenateException
import com.vellario.chat.R
import com.vellario.chat.enums.CallingState
import com.vellario.chat.ui.activity.BaseCallActivity
import com.vellario.chat.ui.activity.viewmodel.impl.VoiceCallVMImpl
import com.vellario.chat.utils.ChatHelper
import com.vellario.chat.utils.PhoneStateManager

import java.util.UUID

import timber.log.Timber

/**
 * Voice call screen used for both outgoing and incoming calls. Call actions are sent as numbered
 * handler messages, which are handled by BaseCallActivity.
 */
class VoiceCallActivity : BaseCallActivity<VoiceCallVMImpl>(), View.OnClickListener {
    lateinit var chronometer: Chronometer
    var isHandsfreeState = false
    var endCallTriggerByMe = false
    lateinit var callStateTextView: TextView
    lateinit var netwrokStatusVeiw: TextView
    private var refuseBtn: Button? = null
    private var answerBtn: Button? = null
    private var hangupBtn: Button? = null
    private var muteImage: ImageView? = null
    private var handsFreeImage: ImageView? = null
    private var voiceContronlLayout: LinearLayout? = null
    private var isMuteState: Boolean = false
    private var comingBtnContainer: LinearLayout? = null
    var st1: String? = null
    /**
     * Volatile because the UI thread writes this flag and the CallMonitor thread polls it; without
     * it the loop could miss the stop.
     */
    @Volatile
    internal var monitor = false
    /**
     * Reacts to a cellular call on the same device. Going off-hook pauses outgoing voice, skipped
     * when the user has already muted, since transfer is then already paused.
     */
    var phoneStateCallback: PhoneStateManager.PhoneStateCallback = object : PhoneStateManager.PhoneStateCallback {
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            when (state) {
                TelephonyManager.CALL_STATE_OFFHOOK -> if (!isMuteState) {
                    try {
                        EMClient.getInstance().callManager().pauseVoiceTransfer()
                    } catch (e: HyphenateException) {
                        e.printStackTrace()
                    }

                }


                TelephonyManager.CALL_STATE_RINGING -> {
                }

                TelephonyManager.CALL_STATE_IDLE -> if (isMuteState) {
                    try {
                        EMClient.getInstance().callManager().resumeVoiceTransfer()
                    } catch (e: HyphenateException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_call
    }

    override fun initViewModel(): Class<VoiceCallVMImpl> {
        return VoiceCallVMImpl::class.java
    }

    override fun initViewAndData() {

        ChatHelper.getInstance().setVoiceCalling(true)
        callType = 0
        comingBtnContainer = findViewById<View>(R.id.ll_coming_call) as LinearLayout
        refuseBtn = findViewById<View>(R.id.btn_refuse_call) as Button
        answerBtn = findViewById<View>(R.id.btn_answer_call) as Button
        hangupBtn = findViewById<View>(R.id.btn_hangup_call) as Button
        muteImage = findViewById<View>(R.id.iv_mute) as ImageView
        handsFreeImage = findViewById<View>(R.id.iv_handsfree) as ImageView
        callStateTextView = findViewById<View>(R.id.tv_call_state) as TextView
        val nickTextView = findViewById<View>(R.id.tv_nick) as TextView
        val callingDurationTextView = findViewById<View>(R.id.tv_calling_duration) as TextView
        chronometer = findViewById<View>(R.id.chronometer) as Chronometer
        voiceContronlLayout = findViewById<View>(R.id.ll_voice_control) as LinearLayout
        netwrokStatusVeiw = findViewById<View>(R.id.tv_network_status) as TextView
        refuseBtn!!.setOnClickListener(this)
        answerBtn!!.setOnClickListener(this)
        hangupBtn!!.setOnClickListener(this)
        muteImage!!.setOnClickListener(this)
        handsFreeImage!!.setOnClickListener(this)

        // Lets the call screen appear over the lock screen, wake the display and keep it on for
        // the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        addCallStateListener()
        // A fresh id is generated for each call screen.
        msgid = UUID.randomUUID().toString()
        this.username = intent.getStringExtra("username")
        this.isInComingCall = intent.getBooleanExtra("isComingCall", false)
        nickTextView.text = this.username
        // 呼叫方
        if (!isInComingCall) {
            // At most one stream at a time, played on the ring stream.
            soundPool = SoundPool(1, AudioManager.STREAM_RING, 0)
            outgoing = soundPool!!.load(this, R.raw.em_outgoing, 1)

            comingBtnContainer!!.visibility = View.INVISIBLE
            hangupBtn!!.visibility = View.VISIBLE
            st1 = resources.getString(R.string.Are_connected_to_each_other)
            callStateTextView.text = st1
            handler?.sendEmptyMessage(1)
            // SoundPool.load is asynchronous. The 300 ms delay gives the sample time to load
            // before playback is attempted.
            handler?.postDelayed(Runnable {
                streamID = playMakeCallSounds()
            }, 300)
        } else {
            // 接听方
            voiceContronlLayout!!.visibility = View.INVISIBLE
            val ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            // The incoming ringtone plays in ringtone mode through the speaker. Answering calls
            // closeSpeakerOn() to return audio to the earpiece.
            audioManager!!.mode = AudioManager.MODE_RINGTONE
            audioManager!!.isSpeakerphoneOn = true
            ringtone = RingtoneManager.getRingtone(this, ringUri)
            ringtone!!.play()
        }
        // Any pending timeout is removed before posting, so the timeout is never queued twice.
        handler?.removeCallbacks(timeoutHangup)

        // 50秒后，如果通话还没建立起来，执行超时挂断
        handler?.postDelayed(timeoutHangup, (50 * 1000).toLong())
    }

    private fun addCallStateListener() {

        callStateListener = object : EMCallStateChangeListener {

            // The SDK delivers these callbacks off the main thread, so every view update below
            // goes through runOnUiThread.
            override fun onCallStateChanged(callState: CallState?, error: CallError?) {

                Timber.d("onCallStateChanged:" + callState)
                when (callState) {
                    EMCallStateChangeListener.CallState.CONNECTING -> {
                        runOnUiThread(Runnable { callStateTextView.text = st1 })
                    }

                    EMCallStateChangeListener.CallState.CONNECTED ->
                        runOnUiThread(Runnable {
                            val st3 = resources.getString(R.string.have_connected_with)
                            callStateTextView.text = st3
                        })
                    // Once accepted, the 50 s timeout must be cancelled, or it would hang up an
                    // established call. The outgoing ring tone is stopped here too.
                    EMCallStateChangeListener.CallState.ACCEPTED -> {

                        // 取消超时hangup
                        handler?.removeCallbacks(timeoutHangup)
                        runOnUiThread(Runnable {
                            try {
                                if (soundPool != null)
                                    soundPool!!.stop(streamID)
                            } catch (e: Exception) {

                            }

                            // The speaker stays on only if the user explicitly chose hands-free.
                            // Otherwise audio goes back to the earpiece.
                            if (!isHandsfreeState)
                                closeSpeakerOn()
                            val view = findViewById<View>(R.id.tv_is_p2p) as TextView
                            view.setText(if (EMClient.getInstance().callManager().isDirectCall) R.string.direct_call else R.string.relay_call)
                            chronometer.visibility = View.VISIBLE
                            // Setting base to now makes the displayed duration count from 00:00 at
                            // acceptance rather than from screen creation.
                            chronometer.base = SystemClock.elapsedRealtime()
                            // 开始记时
                            chronometer.start()
                            val str4 = resources.getString(R.string.In_the_call)
                            callStateTextView.text = str4
                            callingState = CallingState.NORMAL
                            startMonitor()
                            // The cellular-call callback is registered only while a call is
                            // active. It is removed again in the DISCONNECTED cleanup.
                            PhoneStateManager.get(this@VoiceCallActivity).addStateCallback(phoneStateCallback)
                        })

                    }
                    EMCallStateChangeListener.CallState.NETWORK_UNSTABLE -> runOnUiThread(Runnable {
                        netwrokStatusVeiw.visibility = View.VISIBLE
                        if (error == CallError.ERROR_NO_DATA) {
                            netwrokStatusVeiw.setText(R.string.no_call_data)
                        } else {
                            netwrokStatusVeiw.setText(R.string.network_unstable)
                        }
                    })//显示网络不稳定

                    EMCallStateChangeListener.CallState.NETWORK_NORMAL -> runOnUiThread(Runnable { netwrokStatusVeiw.visibility = View.INVISIBLE })
                    EMCallStateChangeListener.CallState.VOICE_PAUSE -> runOnUiThread(Runnable {

                        Toast.makeText(applicationContext, "VOICE_PAUSE", Toast.LENGTH_SHORT).show()
                    })
                    EMCallStateChangeListener.CallState.VOICE_RESUME -> runOnUiThread(Runnable {

                        Toast.makeText(applicationContext, "VOICE_RESUME", Toast.LENGTH_SHORT).show()
                    })
                    EMCallStateChangeListener.CallState.DISCONNECTED -> // 挂断电话
                    {
                        // The call has ended, so the connection timeout must not fire afterwards.
                        handler?.removeCallbacks(timeoutHangup)
                        runOnUiThread(Runnable {
                            chronometer.stop()
                            // Read after stop() so the saved duration is fixed. If the call was
                            // never accepted, this is whatever text the chronometer held before it
                            // was started.
                            callDruationText = chronometer.text.toString()
                            val st1 = resources.getString(R.string.Refused)
                            val st2 = resources.getString(R.string.The_other_party_refused_to_accept)
                            val st3 = resources.getString(R.string.Connection_failure)
                            val st4 = resources.getString(R.string.The_other_party_is_not_online)
                            val st5 = resources.getString(R.string.The_other_is_on_the_phone_please)
                            val st6 = resources.getString(R.string.The_other_party_did_not_answer_new)
                            val st7 = resources.getString(R.string.hang_up)
                            val st8 = resources.getString(R.string.The_other_is_hang_up)
                            val st9 = resources.getString(R.string.did_not_answer)
                            val st10 = resources.getString(R.string.Has_been_cancelled)
                            val st11 = resources.getString(R.string.hang_up)

                            // An SDK error code takes precedence. The local flags isRefused,
                            // isAnswered and isInComingCall are only consulted when the error
                            // matches none of the listed cases.
                            if (error === CallError.REJECTED) {
                                callingState = CallingState.BEREFUSED
                                callStateTextView.text = st2
                            } else if (error === CallError.ERROR_TRANSPORT) {
                                callStateTextView.text = st3
                            } else if (error === CallError.ERROR_UNAVAILABLE) {
                                callingState = CallingState.OFFLINE
                                callStateTextView.text = st4
                            } else if (error === CallError.ERROR_BUSY) {
                                callingState = CallingState.BUSY
                                callStateTextView.text = st5
                            } else if (error === CallError.ERROR_NORESPONSE) {
                                callingState = CallingState.NO_RESPONSE
                                callStateTextView.text = st6
                            } else if (error === CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED || error === CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
                                callingState = CallingState.VERSION_NOT_SAME
                                callStateTextView.setText(R.string.call_version_inconsistent)
                            } else {
                                if (isRefused) {
                                    callingState = CallingState.REFUSED
                                    callStateTextView.text = st1
                                } else if (isAnswered) {
                                    callingState = CallingState.NORMAL
                                    // The "other side hung up" text is shown only when the local
                                    // hang-up button did not end the call.
                                    if (!endCallTriggerByMe) {
                                        callStateTextView.text = st8
                                    }
                                } else {
                                    if (isInComingCall) {
                                        callingState = CallingState.UNANSWERED
                                        callStateTextView.text = st9
                                    } else {
                                        // An outgoing call that never reached NORMAL (set on
                                        // ACCEPTED) counts as cancelled by the caller. Otherwise
                                        // it is shown as a plain hang-up.
                                        if (callingState != CallingState.NORMAL) {
                                            callingState = CallingState.CANCELLED
                                            callStateTextView.text = st10
                                        } else {
                                            callStateTextView.text = st11
                                        }
                                    }
                                }
                            }
                            // The 200 ms delay keeps the final status text on screen briefly.
                            // After that the listeners are unregistered and the record is saved
                            // before finish(), so no later state change can reach a finishing
                            // activity.
                            handler?.postDelayed(Runnable {
                                runOnUiThread(Runnable {
                                    Log.d("AAA", "CALL DISCONNETED" )
                                    removeCallStateListener()
                                    PhoneStateManager.get(this@VoiceCallActivity).removeStateCallback(phoneStateCallback)
                                    saveCallRecord()
                                    val animation = AlphaAnimation(1f, 0f)
                                    animation.duration = 800
                                    this@VoiceCallActivity.findViewById<View>(R.id.root_layout).startAnimation(animation)
                                    finish()
                                })
                            },200)
                        })
                    }
                    else -> {
                    }
                }
            }
        }
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener)
    }

    internal fun removeCallStateListener() {
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener)
    }

    /**
     * Each action button disables itself before sending its handler message, so a double tap
     * cannot send the same request twice.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_refuse_call -> {
                isRefused = true
                refuseBtn!!.isEnabled = false
                handler?.sendEmptyMessage(3)
            }
            R.id.btn_answer_call -> {
                answerBtn!!.isEnabled = false
                closeSpeakerOn()
                callStateTextView.text = "正在接听..."
                comingBtnContainer!!.visibility = View.INVISIBLE
                hangupBtn!!.visibility = View.VISIBLE
                voiceContronlLayout!!.visibility = View.VISIBLE
                handler?.sendEmptyMessage(2)
            }
            R.id.btn_hangup_call -> {
                hangupBtn!!.isEnabled = false
                chronometer.stop()
                endCallTriggerByMe = true
                callStateTextView.text = resources.getString(R.string.hanging_up)
                handler?.sendEmptyMessage(4)
            }
            // Mute pauses or resumes voice transfer. isMuteState is also read by the phone-state
            // callback.
            R.id.iv_mute -> if (isMuteState) {
                // Normal
                muteImage!!.setImageResource(R.mipmap.em_icon_mute_normal)

                try {
                    EMClient.getInstance().callManager().resumeVoiceTransfer()
                } catch (e: HyphenateException) {
                    e.printStackTrace()
                }

                isMuteState = false
            } else {
                // mute
                muteImage!!.setImageResource(R.mipmap.em_icon_mute_on)

                try {
                    EMClient.getInstance().callManager().pauseVoiceTransfer()
                } catch (e: HyphenateException) {
                    e.printStackTrace()
                }

                isMuteState = true
            }
            R.id.iv_handsfree -> if (isHandsfreeState) {
                // 电话
                handsFreeImage!!.setImageResource(R.mipmap.em_icon_speaker_normal)
                closeSpeakerOn()
                isHandsfreeState = false
            } else {
                // 扬声器
                handsFreeImage!!.setImageResource(R.mipmap.em_icon_speaker_on)
                openSpeakerOn()
                isHandsfreeState = true
            }
        }
    }

    /**
     * Undoes setVoiceCalling(true) from initViewAndData and lets the monitor thread exit its loop.
     */
    override fun onDestroy() {
        ChatHelper.getInstance().setVoiceCalling(false)
        stopMonitor()
        super.onDestroy()
    }

    /**
     * Back never closes the call screen, because super is not called; the only effect is to
     * capture the current duration text for the call record.
     */
    override fun onBackPressed() {
        callDruationText = chronometer.text.toString()
    }

    /**
     * Logs the server-side recording info, shows it next to the direct/relay label, then keeps a
     * named thread alive in 1.5 s sleeps until stopMonitor() clears the flag.
     */
    internal fun startMonitor() {
        monitor = true
        val callSession = EMClient.getInstance().callManager().currentCallSession
        val isRecord = callSession.isRecordOnServer
        val recordId = callSession.serverRecordId
        Timber.e("server record: " + isRecord)
        if (isRecord)
            Timber.e("server record id: " + recordId)
        Thread(Runnable {

            runOnUiThread {
                var tip = applicationContext.getString(if (EMClient.getInstance().callManager().isDirectCall()) R.string.direct_call else R.string.relay_call)
                tip += " record? $isRecord"
                tip += " id: $recordId"
                val view = findViewById<View>(R.id.tv_is_p2p) as TextView
                view.text = tip
            }

            while (monitor) {
                try {
                    Thread.sleep(1500)
                } catch (e: InterruptedException) {
                }

            }
        }, "CallMonitor").start()
    }

    private fun stopMonitor() {
        monitor = false
    }
}
