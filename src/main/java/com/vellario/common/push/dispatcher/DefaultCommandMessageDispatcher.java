/*
 * Fallback for command types that lack their own dispatcher. requestPlatform does nothing, so the
 * command is at most broadcast unchanged.
 */
package com.vellario.common.push.dispatcher;

import android.content.Context;

import com.vellario.common.push.beans.QPushCommandBean;

public class DefaultCommandMessageDispatcher extends CommandMessageDispatcher {

    public DefaultCommandMessageDispatcher(Context context, QPushCommandBean commandBean) {
        super(context, commandBean);
    }

    @Override
    public Object requestPlatform() {
        return null;
    }
}
