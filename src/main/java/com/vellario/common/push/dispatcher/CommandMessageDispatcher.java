/*
 * Base for handling a push command. create picks a subclass from the command type, dispatch moves
 * the work off the main thread, and runDispatch calls the subclass's requestPlatform. The command
 * may then be broadcast to the app's own receiver as a command result. Subclasses share the
 * context and the command bean, and may update the bean before it is sent.
 */
package com.vellario.common.push.dispatcher;

import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_EXTRA_MESSAGE;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_METHOD;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_METHOD_ON_COMMAND_RESULT;
import static com.vellario.common.push.constants.QPushConstant.Q_PUSH_ON_MESSAGE_ACTION;

import android.content.Context;
import android.content.Intent;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.utils.ExecutorProxy;
import com.vellario.common.push.utils.QLogger;
import com.vellario.common.push.utils.QPushUtil;

public abstract class CommandMessageDispatcher<T> {

    public Context mContext;

    public QPushCommandBean qCommand;

    /**
     * Set only by the three-argument create; otherwise it stays false, so no result broadcast is
     * sent.
     */
    boolean isSendToReceiver = false;

    public static CommandMessageDispatcher create(Context context, QPushCommandBean commandBean, boolean isSendToReceiver) {
        CommandMessageDispatcher dispatcher = create(context, commandBean);
        dispatcher.isSendToReceiver = isSendToReceiver;
        return dispatcher;
    }

    public static CommandMessageDispatcher create(Context context, QPushCommandBean commandBean) {
        CommandMessageDispatcher dispatcher;
        // Four command types get their own dispatcher, and any other value falls to the default
        // one. A null type throws NullPointerException in the switch.
        switch (commandBean.getCommandType()) {
            case REGISTER:
                dispatcher = new RegisterDispatcher(context, commandBean);
                break;
            case UNREGISTER:
                dispatcher = new UnRegisterDispatcher(context, commandBean);
                break;
            case SET_ALIAS:
                dispatcher = new SetAliasDispatcher(context, commandBean);
                break;
            case UNSET_ALIAS:
                dispatcher = new UnSetAliasDispatcher(context, commandBean);
                break;
            default:
                dispatcher = new DefaultCommandMessageDispatcher(context, commandBean);
                break;
        }
        return dispatcher;
    }

    public CommandMessageDispatcher(Context context, QPushCommandBean commandBean) {
        mContext = context;
        qCommand = commandBean;
    }

    public abstract T requestPlatform();

    public void dispatch() {
        // On the main thread the work is posted to the executor and dispatch returns before it
        // runs; on any other thread it runs inline.
        if (QPushUtil.isOnMainThread(mContext)) {
            QLogger.e(this, "run dispatch on main thread");
            ExecutorProxy.execute(this::runDispatch);
        } else {
            runDispatch();
        }
    }

    private void runDispatch() {
        QLogger.i(this, "current isSendToReceiver: " + isSendToReceiver);
        QLogger.i(this, "CommandType: " + qCommand.getCommandType());
        QLogger.i(this, "PlatformMessage-> " + qCommand.toString());
        // The return value is discarded; a subclass passes its outcome only by changing qCommand.
        requestPlatform();

        // The result is sent right after requestPlatform returns. A dispatcher whose result comes
        // later (SetAliasDispatcher) clears isSendToReceiver and sends it itself.
        if (isSendToReceiver) {
            sendMessageToQReceiver();
        }
    }

    String getCompanyToken(String brand) {
        return AbstractHandler.getCompanyToken(mContext, brand);
    }

    /**
     * Wraps qCommand in an intent tagged with the command result method and hands it to QPushUtil,
     * along with the action and this app's package name.
     */
    void sendMessageToQReceiver() {
        Intent intent = new Intent(Q_PUSH_ON_MESSAGE_ACTION);
        intent.putExtra(Q_PUSH_METHOD, Q_PUSH_METHOD_ON_COMMAND_RESULT);
        intent.putExtra(Q_PUSH_EXTRA_MESSAGE, qCommand);
        QPushUtil.sendMessageFromBroadcast(mContext, intent,
                Q_PUSH_ON_MESSAGE_ACTION, mContext.getPackageName());
    }
}
