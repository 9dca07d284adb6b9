/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not served here: the receiver
 * the app extends. The stand-in MiPushClient broadcasts ACTION with the kind of event and its
 * message; onReceive hands it to the matching callback. The app declares its subclass with an
 * intent-filter for ACTION.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final int KIND_PASS_THROUGH = 1;
    static final int KIND_ARRIVED = 2;
    static final int KIND_CLICKED = 3;
    static final int KIND_COMMAND = 4;
    static final int KIND_REGISTER = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) message);
                break;
            case KIND_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) message);
                break;
            case KIND_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) message);
                break;
            case KIND_COMMAND:
                onCommandResult(context, (MiPushCommandMessage) message);
                break;
            case KIND_REGISTER:
                onReceiveRegisterResult(context, (MiPushCommandMessage) message);
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
