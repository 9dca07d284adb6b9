/*
 * Dispatcher for UNSET_ALIAS commands. requestPlatform returns a new empty status and makes no
 * server call, so the command is broadcast as received.
 */
package com.vellario.common.push.dispatcher;

import android.content.Context;

import com.vellario.common.beans.SubAliasStatus;
import com.vellario.common.push.beans.QPushCommandBean;

public class UnSetAliasDispatcher extends CommandMessageDispatcher<SubAliasStatus> {

    public UnSetAliasDispatcher(Context context, QPushCommandBean commandBean) {
        super(context, commandBean);
    }

    @Override
    public SubAliasStatus requestPlatform() {
        return new SubAliasStatus();
    }
}
