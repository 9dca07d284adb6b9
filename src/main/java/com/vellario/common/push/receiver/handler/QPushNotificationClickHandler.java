/*
 * Delivers notification-click events. It matches the MESSAGE action with method
 * on_notification_click, takes the QPushMessageBean from the q_push_message extra, and calls
 * onNotificationClicked with the handler's context.
 */
package com.vellario.common.push.receiver.handler;

import android.content.Context;
import android.content.Intent;

import com.vellario.common.push.beans.QPushMessageBean;

public class QPushNotificationClickHandler extends QPushBaseReceiverHandler<QPushMessageBean> {

    public QPushNotificationClickHandler(Context context, QPushReceiverListener qcwReceiverListener) {
        super(context, qcwReceiverListener);
    }

    @Override
    public boolean messageMatch(Intent intent) {
        // Both tests must pass, and no other handler accepts on_notification_click, so click
        // intents are claimed here alone.
        return "com.vellario.common.push.intent.MESSAGE".equals(intent.getAction()) &&
                "on_notification_click".equals(getIntentMethod(intent));
    }

    @Override
    public QPushMessageBean getMessage(Intent intent) {
        return intent.getParcelableExtra("q_push_message");
    }

    @Override
    public void sendMessage(QPushMessageBean message) {
        qcwReceiverListener().onNotificationClicked(context(), message);
    }

    @Override
    public String getProcessorName() {
        return "QPushNotificationClickHandler";
    }
}
