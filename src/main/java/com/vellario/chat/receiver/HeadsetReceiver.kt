/*
 * Turns the speakerphone off when the broadcast's "state" extra is 1. Any other state, including a
 * missing one (read as 0), changes nothing.
 */
package com.vellario.chat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

/**
 * 插上耳机时关掉扬声器，声音走耳机
 */
class HeadsetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getIntExtra("state", 0) == 1) {
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn = false
        }
    }
}
