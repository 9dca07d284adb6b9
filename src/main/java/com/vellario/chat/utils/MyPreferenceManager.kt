/*
 * Reads call tuning values and the current chat username from the private "chat_settings"
 * preferences through one process-wide instance. init must run before getInstance, which otherwise
 * throws IllegalStateException, and init keeps only the application context. Call values come back
 * as -1, an empty string or false when unset.
 */
package com.vellario.chat.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 聊天的偏好设置：通话参数（-1 或空为未设置，用 SDK 自己的）和当前聊天用户名
 */
class MyPreferenceManager private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE)

    val callMinVideoKbps: Int
        get() = prefs.getInt("call_min_video_kbps", -1)

    val callMaxVideoKbps: Int
        get() = prefs.getInt("call_max_video_kbps", -1)

    val callMaxFrameRate: Int
        get() = prefs.getInt("call_max_frame_rate", -1)

    val callAudioSampleRate: Int
        get() = prefs.getInt("call_audio_sample_rate", -1)

    val callBackCameraResolution: String
        get() = prefs.getString("call_back_camera_resolution", "") ?: ""

    val callFrontCameraResolution: String?
        get() = prefs.getString("call_front_camera_resolution", "")

    val isCallFixedVideoResolution: Boolean
        get() = prefs.getBoolean("call_fixed_video_resolution", false)

    var currentUsername: String?
        get() = prefs.getString("current_username", null)
        set(value) = prefs.edit().putString("current_username", value).apply()

    companion object {
        private var instance: MyPreferenceManager? = null

        fun init(context: Context) {
            instance = MyPreferenceManager(context.applicationContext)
        }

        fun getInstance(): MyPreferenceManager = instance ?: throw IllegalStateException("MyPreferenceManager.init 未调用")
    }
}
