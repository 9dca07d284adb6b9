/*
 * Shares one telephony call-state listener among registered callbacks. The listener starts when
 * the first callback is added and stops when the last is removed, and each state change goes to
 * every callback, with a null number passed as an empty string. Listening starts only if
 * READ_PHONE_STATE is granted at that moment.
 */
package com.vellario.chat.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 本机电话状态（来电、接通、挂断）转给登记的回调；未授予读电话状态的权限时不监听
 */
class PhoneStateManager private constructor(private val context: Context) {

    interface PhoneStateCallback {
        fun onCallStateChanged(state: Int, incomingNumber: String)
    }

    private val callbacks = CopyOnWriteArrayList<PhoneStateCallback>()
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val listener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            for (callback in callbacks) {
                callback.onCallStateChanged(state, phoneNumber ?: "")
            }
        }
    }

    private fun listen(events: Int) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.listen(listener, events)
        }
    }

    fun addStateCallback(callback: PhoneStateCallback) {
        if (callbacks.isEmpty()) listen(PhoneStateListener.LISTEN_CALL_STATE)
        // addIfAbsent keeps a callback registered once even if it is added twice.
        callbacks.addIfAbsent(callback)
    }

    fun removeStateCallback(callback: PhoneStateCallback) {
        callbacks.remove(callback)
        if (callbacks.isEmpty()) listen(PhoneStateListener.LISTEN_NONE)
    }

    companion object {
        private var instance: PhoneStateManager? = null

        fun get(context: Context): PhoneStateManager {
            val app = context.applicationContext
            // A new manager is made when there is none yet or when the application context differs
            // from the stored one.
            if (instance?.context !== app) instance = PhoneStateManager(app)
            return instance!!
        }
    }
}
