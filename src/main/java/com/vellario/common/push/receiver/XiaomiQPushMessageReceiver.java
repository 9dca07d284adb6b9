/*
 * Adapts MiPush SDK callbacks to the common beans. Pass-through messages become THROUGH_MESSAGE
 * events, and notification clicks and arrivals become NOTIFICATION_CLICK and NOTIFICATION_ARRIVED
 * events for QPushMessageDispatcher. Command results become QPushCommandBean objects sent through
 * CommandMessageDispatcher. For notifications the MiPush description fills content and the MiPush
 * content goes into selfDefineString, while pass-through messages put the content straight into
 * content. A register result also stores its first argument as the XIAOMI token before dispatch.
 */
package com.vellario.common.push.receiver;

import android.content.Context;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.beans.QPushMessageBean;
import com.vellario.common.push.dispatcher.CommandMessageDispatcher;
import com.vellario.common.push.dispatcher.QPushMessageDispatcher;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.enums.PushMessageType;
import com.vellario.common.push.enums.PushType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.utils.QLogger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米消息接收器
 */
public class XiaomiQPushMessageReceiver extends PushMessageReceiver {


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        QLogger.i(this, "onReceivePassThroughMessage is called. " + miPushMessage.toString());
        // Pass-through beans carry no notifyId or selfDefineString; the full MiPushMessage is kept
        // in extra.
        QPushMessageDispatcher.dispatch(context, QPushMessageBean.builder()
                .title(miPushMessage.getTitle())
                .content(miPushMessage.getContent())
                .brandType(BrandType.XIAOMI)
                .extra(miPushMessage)
                .pushType(PushType.THROUGH_MESSAGE)
                .build(), PushMessageType.THROUGH_MESSAGE);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        QLogger.e(this, "onNotificationMessageClicked is called. " + miPushMessage.toString());
        QPushMessageDispatcher.dispatch(context, QPushMessageBean.builder()
                .title(miPushMessage.getTitle())
                .content(miPushMessage.getDescription())
                .notifyId(miPushMessage.getNotifyId())
                .brandType(BrandType.XIAOMI)
                .selfDefineString(miPushMessage.getContent())
                .extra(miPushMessage)
                .pushType(PushType.NOTIFICATION_MESSAGE)
                .build(), PushMessageType.NOTIFICATION_CLICK);
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        QLogger.e(this, "onNotificationMessageArrived is called. " + miPushMessage.toString());
        // Same field mapping as the click callback above; only the event type differs.
        QPushMessageDispatcher.dispatch(context, QPushMessageBean.builder()
                .title(miPushMessage.getTitle())
                .content(miPushMessage.getDescription())
                .notifyId(miPushMessage.getNotifyId())
                .selfDefineString(miPushMessage.getContent())
                .brandType(BrandType.XIAOMI)
                .extra(miPushMessage)
                .pushType(PushType.NOTIFICATION_MESSAGE)
                .build(), PushMessageType.NOTIFICATION_ARRIVED);
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        QLogger.e(this, "onCommandResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Only the first command argument is used. A register reply with arguments [regId] yields
        // regId, and a null or empty list yields null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        QPushCommandBean pushCommandBean = new QPushCommandBean();
        pushCommandBean.setBrandType(BrandType.XIAOMI);
        pushCommandBean.setExtra(miPushCommandMessage);
        if ("register".equals(command)) {
            // getResultCode returns a long, and the cast to int keeps only its low 32 bits.
            pushCommandBean.setCode((int) miPushCommandMessage.getResultCode());
            pushCommandBean.setCommandResult(cmdArg1);
            pushCommandBean.setCommandType(CommandType.REGISTER);
            // The token is stored whatever the result code, before the bean is dispatched.
            AbstractHandler.putCompanyToken(context, BrandType.XIAOMI.name(), cmdArg1);
        } else if ("unregister".equals(command)) {
            pushCommandBean.setCode((int) miPushCommandMessage.getResultCode());
            pushCommandBean.setCommandResult(cmdArg1);
            pushCommandBean.setCommandType(CommandType.UNREGISTER);
        } else if ("set-alias".equals(command)) {
            pushCommandBean.setCommandType(CommandType.SET_ALIAS);
            pushCommandBean.setCode((int) miPushCommandMessage.getResultCode());
            pushCommandBean.setCommandResult(cmdArg1);
        } else if ("unset-alias".equals(command)) {
            pushCommandBean.setCommandType(CommandType.UNSET_ALIAS);
            pushCommandBean.setCode((int) miPushCommandMessage.getResultCode());
            pushCommandBean.setCommandResult(cmdArg1);
        } else {
            // Any other command is reported as ERROR, carrying the SDK's reason text in message
            // instead of an argument in commandResult.
            pushCommandBean.setCode((int) miPushCommandMessage.getResultCode());
            pushCommandBean.setMessage(miPushCommandMessage.getReason());
            pushCommandBean.setCommandType(CommandType.ERROR);
        }
        // Every command result, including the ERROR fallback, is dispatched with the true flag.
        CommandMessageDispatcher.create(context, pushCommandBean, true).dispatch();
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        // This callback only logs; the register token is taken in the register branch of
        // onCommandResult.
        QLogger.e(this, "onReceiveRegisterResult is called. " + commandMessage.toString());
    }
}
