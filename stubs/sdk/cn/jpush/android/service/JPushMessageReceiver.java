/*
 * Stand-in for the JPush Android SDK (cn.jpush.android), which is not served here: the receiver the
 * app extends for operation results. The stand-in JPushInterface broadcasts ACTION with the result;
 * onReceive hands it to the callback. The app declares its subclass with an intent-filter for ACTION.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_ALIAS_RESULT = "cn.jpush.android.ALIAS_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushMessage message = (JPushMessage) intent.getSerializableExtra(EXTRA_ALIAS_RESULT);
        if (message != null) {
            onAliasOperatorResult(context, message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
