/*
 * Receives OPPO SDK PushService callbacks and translates them into common beans. Command results
 * become a QPushCommandBean sent through CommandMessageDispatcher. App messages become
 * NOTIFICATION_ARRIVED beans for QPushMessageDispatcher. A register command also stores its
 * content as the OPPO token through AbstractHandler.putCompanyToken before dispatch, so the token
 * is saved before listeners learn of the result.
 */
package com.vellario.common.push.receiver;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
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

/**
 * OPPO消息接收器
 */
public class OppoQPushMessageService extends PushService {


    /**
     * OPPO命令消息接收接口
     */
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        QLogger.e(this, "oppo command message " + commandMessage);
        QPushCommandBean pushCommandBean = new QPushCommandBean();
        pushCommandBean.setBrandType(BrandType.OPPO);
        pushCommandBean.setExtra(commandMessage);
        // Commands other than the four matched here get no code, result or type, yet the bean is
        // still dispatched with only brand and extra set.
        switch (commandMessage.getCommand()) {
            case CommandMessage.COMMAND_REGISTER:
                pushCommandBean.setCode(commandMessage.getResponseCode());
                pushCommandBean.setCommandResult(commandMessage.getContent());
                pushCommandBean.setCommandType(CommandType.REGISTER);
                // The token is written for every register result, whatever the response code.
                AbstractHandler.putCompanyToken(context, BrandType.OPPO.name(), commandMessage.getContent());
                break;
            case CommandMessage.COMMAND_UNREGISTER:
                pushCommandBean.setCode(commandMessage.getResponseCode());
                pushCommandBean.setCommandResult(commandMessage.getContent());
                pushCommandBean.setCommandType(CommandType.UNREGISTER);
                break;
            case CommandMessage.COMMAND_SET_ALIAS:
                pushCommandBean.setCode(commandMessage.getResponseCode());
                pushCommandBean.setCommandResult(commandMessage.getContent());
                pushCommandBean.setCommandType(CommandType.SET_ALIAS);
                break;
            case CommandMessage.COMMAND_UNSET_ALIAS:
                pushCommandBean.setCode(commandMessage.getResponseCode());
                pushCommandBean.setCommandResult(commandMessage.getContent());
                pushCommandBean.setCommandType(CommandType.UNSET_ALIAS);
                break;
        }
        // Dispatch sits after the switch, so every command, matched or not, reaches the dispatcher
        // exactly once.
        CommandMessageDispatcher.create(context, pushCommandBean, true).dispatch();
    }

    /**
     * OPPO消息接收接口
     */
    @Override
    public void processMessage(Context context, AppMessage message) {
        QLogger.e(this, "oppo processMessage " + message);
        // Unlike OppoAppPushMessageService, this callback does not call the superclass before
        // dispatching.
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
        // Only the superclass handles pass-through data here; this callback sends nothing to
        // QPushMessageDispatcher.
        super.processMessage(context.getApplicationContext(), message);
        message.getContent();
    }

}
