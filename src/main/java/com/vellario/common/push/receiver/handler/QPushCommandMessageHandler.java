/*
 * Turns a command-result push intent into a listener call. It accepts only the shared MESSAGE
 * action whose method is on_command_result, reads a QPushCommandBean from the q_push_message
 * extra, and passes it with the stored context to onCommandResult.
 */
package com.vellario.common.push.receiver.handler;

import android.content.Context;
import android.content.Intent;

import com.vellario.common.push.beans.QPushCommandBean;

public class QPushCommandMessageHandler extends QPushBaseReceiverHandler<QPushCommandBean> {

    public QPushCommandMessageHandler(Context context, QPushReceiverListener qcwReceiverListener) {
        super(context, qcwReceiverListener);
    }


    @Override
    public boolean messageMatch(Intent intent) {
        return "com.vellario.common.push.intent.MESSAGE".equals(intent.getAction()) &&
                "on_command_result".equals(getIntentMethod(intent));
    }

    @Override
    public QPushCommandBean getMessage(Intent intent) {
        // getParcelableExtra yields null, not an exception, when the q_push_message extra is
        // missing.
        return intent.getParcelableExtra("q_push_message");
    }


    @Override
    public void sendMessage(QPushCommandBean message) {
        qcwReceiverListener().onCommandResult(context(), message);
    }

    @Override
    public String getProcessorName() {
        return "QPushCommandMessageHandler";
    }


}
