/*
 * Maps callbacks from the OPPO SDK's AppPushService onto the common dispatcher, each after the
 * superclass has handled the message first. Command results are only logged, app messages become
 * NOTIFICATION_ARRIVED events, and SptDataMessage pass-through data becomes THROUGH_MESSAGE
 * events.
 */
package com.vellario.common.push.receiver;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.vellario.common.push.beans.QPushMessageBean;
import com.vellario.common.push.dispatcher.QPushMessageDispatcher;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.PushMessageType;
import com.vellario.common.push.enums.PushType;
import com.vellario.common.push.utils.QLogger;

/**
 * 接收通知信息和App内消息
 */
public class OppoAppPushMessageService extends AppPushService {

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        QLogger.e(this, "onCommandResult is called. " + commandMessage.toString());
    }

    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
        QLogger.e(this, "processMessage is called. " + message.getContent());
        // The whole AppMessage rides along as extra, so listeners can read fields that are not
        // copied into the bean.
        QPushMessageDispatcher.dispatch(context, QPushMessageBean.builder()
                .title(message.getTitle())
                .content(message.getContent())
                .notifyId(message.getMessageID())
                .selfDefineString(message.getContent())
                .brandType(BrandType.OPPO)
                .extra(message)
                .pushType(PushType.NOTIFICATION_MESSAGE)
                .build(), PushMessageType.NOTIFICATION_ARRIVED);
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
        // The superclass gets the application context, while the dispatcher below still receives
        // the context passed in.
        super.processMessage(context.getApplicationContext(), message);
        QLogger.i(this, "透传消息 is called. " + message.toString());
        // For pass-through data the title slot holds the message content and the content slot
        // holds its description; no notifyId or selfDefineString is set.
        QPushMessageDispatcher.dispatch(context, QPushMessageBean.builder()
                .title(message.getContent())
                .content(message.getDescription())
                .brandType(BrandType.OPPO)
                .extra(message)
                .pushType(PushType.THROUGH_MESSAGE)
                .build(), PushMessageType.THROUGH_MESSAGE);
    }
}
