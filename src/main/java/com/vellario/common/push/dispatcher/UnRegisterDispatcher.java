/*
 * Dispatcher for UNREGISTER commands. requestPlatform returns a new empty status and leaves
 * qCommand unchanged for any result broadcast.
 */
package com.vellario.common.push.dispatcher;

import android.content.Context;

import com.vellario.common.beans.UnRegisterStatus;
import com.vellario.common.push.beans.QPushCommandBean;

public class UnRegisterDispatcher extends CommandMessageDispatcher<UnRegisterStatus> {

    public UnRegisterDispatcher(Context context, QPushCommandBean commandBean) {
        super(context, commandBean);
    }

    @Override
    public UnRegisterStatus requestPlatform() {
        return new UnRegisterStatus();
    }
}
