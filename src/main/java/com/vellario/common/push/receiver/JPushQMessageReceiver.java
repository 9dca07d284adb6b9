/*
 * Turns JPush SDK broadcasts into the library's common message flow. onReceive switches on the
 * intent action and only logs registration, custom-message, connection and rich-push callbacks.
 * Notification arrival and open events go to two builders, which fill a QPushMessageBean with
 * brand OTHER and pass it to QPushMessageDispatcher. Both builders read the same three bundle
 * keys: the title comes from TITLE, and content, selfDefineString and extra all carry the ALERT
 * text.
 */
package com.vellario.common.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellario.common.push.beans.QPushMessageBean;
import com.vellario.common.push.dispatcher.QPushMessageDispatcher;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.PushMessageType;
import com.vellario.common.push.enums.PushType;

import java.util.Objects;

import timber.log.Timber;

public class JPushQMessageReceiver extends BroadcastReceiver {

    /**
     * 处理推送消息
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // An intent with no extras is dropped before its action is read, so even a CONNECTION
            // broadcast without extras is ignored.
            if (bundle == null) {
                return;
            }
            // requireNonNull throws on an intent without an action; the catch below turns that
            // into a log line instead of letting it leave onReceive.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "cn.jpush.android.intent.REGISTRATION":
                    String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                    Timber.d("[JPushQMessageReceiver] 接收Registration Id : " + regId);
                    break;
                case "cn.jpush.android.intent.MESSAGE_RECEIVED":
                    String message = bundle.getString("cn.jpush.android.MESSAGE");
                    Timber.d("[JPushQMessageReceiver] 接收到推送下来的自定义消息: " + message);
                    //该部分为自定义消息
                    break;
                case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                    Timber.d("[JPushQMessageReceiver] 接收到推送下来的通知");
                    // Bundle.getInt returns 0 when the key is absent, so a missing id is logged as
                    // 0.
                    int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                    Timber.d("[JPushQMessageReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                    String title = bundle.getString("cn.jpush.android.ALERT");
                    Timber.d("[JPushQMessageReceiver] 接收到推送下来的通知的内容: " + title);
                    // Only this arrival case and the opened case below reach the dispatcher; every
                    // other case ends in logging.
                    onReceiveMessage(context, bundle);
                    break;
                case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                    Timber.d("[JPushQMessageReceiver] 用户点击打开了通知");
                    onMessageClick(context, bundle);
                    break;
                case "cn.jpush.android.intent.CONNECTION":
                    // The flag defaults to false when the extra is missing, so an absent value
                    // logs as a change to false.
                    Timber.w("[JPushQMessageReceiver] " + intent.getAction() + " connected state change to " + intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false));
                    //sdk断开或连接jpush服务器
                    break;
                case "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK":
                    String extra = bundle.getString("cn.jpush.android.EXTRA");
                    Timber.d("[JPushQMessageReceiver] 用户收到到RICH PUSH CALLBACK: " + extra);
                    break;
                default:
                    Timber.d("[JPushQMessageReceiver] Unhandled intent - " + intent.getAction());
                    break;
            }
        } catch (Exception e) {
            // Any Exception from reading the bundle or from dispatch is logged by its message only
            // and does not propagate out of onReceive.
            Timber.e("[JPushQMessageReceiver] Exception: " + e.getMessage());
        }
    }

    /**
     * Builds an arrival event. notifyId falls back to 0 and the title to null when their keys are
     * missing, and the ALERT string serves as content, selfDefineString and extra alike.
     */
    private void onReceiveMessage(Context context, Bundle bundle) {
        int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        String actionTitle = bundle.getString("cn.jpush.android.TITLE");
        String extras = bundle.getString("cn.jpush.android.ALERT");
        QPushMessageDispatcher.dispatch(context, QPushMessageBean.builder()
                .title(actionTitle)
                .content(extras)
                .notifyId(notificationId)
                .selfDefineString(extras)
                .brandType(BrandType.OTHER)
                .extra(extras)
                .pushType(PushType.NOTIFICATION_MESSAGE)
                .build(), PushMessageType.NOTIFICATION_ARRIVED);
    }

    /**
     * Same mapping as onReceiveMessage except for the NOTIFICATION_CLICK type, so a change to one
     * field mapping belongs in both methods.
     */
    private void onMessageClick(Context context, Bundle bundle) {
        int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        String actionTitle = bundle.getString("cn.jpush.android.TITLE");
        String extras = bundle.getString("cn.jpush.android.ALERT");
        QPushMessageDispatcher.dispatch(context, QPushMessageBean.builder()
                .title(actionTitle)
                .content(extras)
                .notifyId(notificationId)
                .brandType(BrandType.OTHER)
                .selfDefineString(extras)
                .extra(extras)
                .pushType(PushType.NOTIFICATION_MESSAGE)
                .build(), PushMessageType.NOTIFICATION_CLICK);
    }

}
