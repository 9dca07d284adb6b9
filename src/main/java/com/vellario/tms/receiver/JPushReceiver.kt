package com.vellario.tms.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.utils.MessageUtil
import com.vellario.tms.R
import com.vellario.tms.ui.workbench.widget.MessageCenterActivity
import com.qcloud.qclib.utils.SharedUtil
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class JPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val extras = intent.extras
            Timber.d("[MyReceiver] onReceive - ${intent.action}, extras: ${printBundle(extras!!)}")
            when (intent.action) {
                "cn.jpush.android.intent.REGISTRATION" -> {
                    val regId = extras.getString("cn.jpush.android.REGISTRATION_ID")
                    Timber.d("[MyReceiver] 接收Registration Id : $regId")
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                    Timber.d("[MyReceiver] 接收到推送下来的自定义消息: ${extras.getString("cn.jpush.android.MESSAGE")}")
                }
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                    Timber.d("[MyReceiver] 接收到推送下来的通知")
                    val notifactionId = extras.getInt("cn.jpush.android.NOTIFICATION_ID")
                    Timber.d("[MyReceiver] 接收到推送下来的通知的ID: $notifactionId")
                    Timber.d("[MyReceiver] 接收到推送下来的通知的内容: ${extras.getString("cn.jpush.android.ALERT")}")
                    MessageUtil.addMessageNum()
                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                    Timber.d("[MyReceiver] 用户点击打开了通知")
                    jumpIntent(context)
                }
                "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" -> {
                    Timber.d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: ${extras.getString("cn.jpush.android.EXTRA")}")
                }
                "cn.jpush.android.intent.CONNECTION" -> {
                    val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                    Timber.w("[MyReceiver] ${intent.action} connected state change to $connected")
                }
                else -> {
                    Timber.d("[MyReceiver] Unhandled intent - ${intent}.action")
                }
            }
        } catch (e: Exception) {
            Timber.e("[MyReceiver] Exception: ${e.message}")
        }
    }

    private fun printBundle(bundle: Bundle) = buildString {
        for (key in bundle.keySet()) {
            when (key) {
                "cn.jpush.android.NOTIFICATION_ID" ->
                    append("\nkey:" + key + ", value:" + bundle.getInt(key))
                "cn.jpush.android.CONNECTION_CHANGE" ->
                    append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                "cn.jpush.android.EXTRA" -> {
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Timber.i("This message has no Extra data")
                    } else {
                        try {
                            val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA")!!)
                            val it = json.keys()
                            while (it.hasNext()) {
                                val myKey = it.next().toString()
                                append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]")
                            }
                        } catch (e: JSONException) {
                            Timber.e("Get message extra JSON error!")
                        }
                    }
                }
                else ->
                    append("\nkey:" + key + ", value:" + bundle.get(key))
            }
        }
    }

    private fun jumpIntent(context: Context) {

        when (SharedUtil.getInt("user_type", 1)) {
            1, 2, 3, 4 -> {
                val intent = Intent(context, MessageCenterActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("TYPE", 2)
                context.startActivity(intent)
            }
            5, 6, 7 -> ARouter.getInstance().build("/common/MessageActivity")
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            else -> ARouter.getInstance().build("/common/MessageActivity")
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
    }
}
