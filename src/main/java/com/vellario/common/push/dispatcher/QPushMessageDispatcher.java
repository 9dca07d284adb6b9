/*
 * Forwards an incoming push message to the app as a broadcast. It tags the intent with a method
 * value naming the event type, so one receiver can route all four kinds.
 */
package com.vellario.common.push.dispatcher;

import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_EXTRA_MESSAGE;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_METHOD;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_METHOD_ON_NOTIFICATION_ARRIVED;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_METHOD_ON_NOTIFICATION_CLICK;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_METHOD_ON_NOTIFICATION_DELETE;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_METHOD_ON_THROUGH_MESSAGE;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_ON_MESSAGE_ACTION;

import android.content.Context;
import android.content.Intent;

import com.vellario.common.push.beans.QPushMessageBean;
import com.vellario.common.push.enums.PushMessageType;
import com.vellario.common.push.utils.QPushUtil;

public class QPushMessageDispatcher {

    public static void dispatch(Context context,
                                QPushMessageBean pushMessageBean, PushMessageType messageType) {
        // The message bean goes in as an extra whatever the type, so every broadcast carries it.
        Intent intent = new Intent(Q_PUSH_ON_MESSAGE_ACTION);
        intent.putExtra(Q_PUSH_EXTRA_MESSAGE, pushMessageBean);
        // Each type maps to its own method value; for example, NOTIFICATION_CLICK maps to
        // on_notification_click. A type outside these four cases leaves the method extra unset but
        // is still broadcast, and a null type throws NullPointerException.
        switch (messageType) {
            case NOTIFICATION_ARRIVED:
                intent.putExtra(Q_PUSH_METHOD, Q_PUSH_METHOD_ON_NOTIFICATION_ARRIVED);
                break;
            case NOTIFICATION_CLICK:
                intent.putExtra(Q_PUSH_METHOD, Q_PUSH_METHOD_ON_NOTIFICATION_CLICK);
                break;
            case NOTIFICATION_DELETE:
                intent.putExtra(Q_PUSH_METHOD, Q_PUSH_METHOD_ON_NOTIFICATION_DELETE);
                break;
            case THROUGH_MESSAGE:
                intent.putExtra(Q_PUSH_METHOD, Q_PUSH_METHOD_ON_THROUGH_MESSAGE);
                break;
        }
        // The action and this app's package name are passed along with the intent.
        QPushUtil.sendMessageFromBroadcast(context, intent,
                Q_PUSH_ON_MESSAGE_ACTION, context.getPackageName());
    }

}
