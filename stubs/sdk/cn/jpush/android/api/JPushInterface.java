/*
 * Stand-in for the JPush Android SDK (cn.jpush.android), which is not served here (the served
 * jiguang-sdk is the server-side API). It keeps the registration id and the alias in the app's
 * preferences and answers the app as the SDK does: registration and notifications as broadcasts
 * with the SDK's actions and extras, alias results through the app's JPushMessageReceiver.
 * deliverNotification / openNotification / deliverMessage let a run or a test push a message.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    /** 未初始化时别名操作的错误码（本替身自定） */
    public static final int ERROR_NOT_INIT = 6001;

    /** 替身没有日志可开关 */
    public static void setDebugMode(boolean debug) {
    }

    /** 首次初始化时生成注册 ID，并像 SDK 一样广播 REGISTRATION */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // Unlike the SDK, which gets the registration id from the JPush server, this stub
            // makes an 18-character one locally from a random UUID, keeps it in preferences, and
            // broadcasts REGISTRATION on every call to init.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", id);
        send(context, intent);
    }

    /** 未初始化时为空串 */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        int code = 0;
        if (getRegistrationID(context).isEmpty()) {
            code = ERROR_NOT_INIT;
        } else {
            // Nothing goes to a push server here: the alias is only written to preferences, and
            // the result is broadcast straight away with code 0 instead of after a server round
            // trip.
            prefs(context).edit().putString(KEY_ALIAS, alias).commit();
        }
        aliasResult(context, new JPushMessage(alias, code, sequence));
    }

    public static void deleteAlias(Context context, int sequence) {
        int code = 0;
        if (getRegistrationID(context).isEmpty()) {
            code = ERROR_NOT_INIT;
        } else {
            prefs(context).edit().remove(KEY_ALIAS).commit();
        }
        aliasResult(context, new JPushMessage(null, code, sequence));
    }

    /** 当前别名（本替身为运行和测试提供） */
    public static String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, null);
    }

    /** 推送一条通知：广播 NOTIFICATION_RECEIVED */
    public static void deliverNotification(Context context, int notificationId, String title, String alert, String extra) {
        send(context, notification("cn.jpush.android.intent.NOTIFICATION_RECEIVED", notificationId, title, alert, extra));
    }

    /** 用户点开一条通知：广播 NOTIFICATION_OPENED */
    public static void openNotification(Context context, int notificationId, String title, String alert, String extra) {
        send(context, notification("cn.jpush.android.intent.NOTIFICATION_OPENED", notificationId, title, alert, extra));
    }

    /** 推送一条自定义消息：广播 MESSAGE_RECEIVED */
    public static void deliverMessage(Context context, String message, String extra) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        send(context, intent);
    }

    private static Intent notification(String action, int notificationId, String title, String alert, String extra) {
        Intent intent = new Intent(action);
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", notificationId);
        intent.putExtra("cn.jpush.android.TITLE", title);
        intent.putExtra("cn.jpush.android.ALERT", alert);
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        return intent;
    }

    private static void aliasResult(Context context, JPushMessage message) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION);
        intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS_RESULT, message);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
