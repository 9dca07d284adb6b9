/*
 * Dispatcher for REGISTER commands. requestPlatform only returns a new empty bean and leaves
 * qCommand as it was, so any result broadcast carries the command unchanged.
 */
package com.vellario.common.push.dispatcher;

import android.content.Context;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.beans.QPushRegisterBean;

public class RegisterDispatcher extends CommandMessageDispatcher<QPushRegisterBean> {

    public RegisterDispatcher(Context context, QPushCommandBean commandBean) {
        super(context, commandBean);
    }

    @Override
    public QPushRegisterBean requestPlatform() {
        return new QPushRegisterBean();
    }
}
