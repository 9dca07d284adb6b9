/*
 * Defines a chain of push handlers. The add methods return the channel so calls can be chained,
 * the do* methods start an operation across the chain, and the accessors expose the host Activity
 * and Context.
 */
package com.vellario.common.push.platform;

import android.app.Activity;
import android.content.Context;

import com.vellario.common.push.handler.IPushHandler;

public interface IPushChannel {

    IPushChannel addFirst(IPushHandler... handlers);

    IPushChannel addLast(IPushHandler... handlers);

    IPushChannel addLast(String name, IPushHandler handler);

    void doRegister(String clientId, String appId, String appKey);

    void doUnRegister();

    void doSetAlias(String alias);

    void doUnSetAlias(String alias);

    void doRecycle();

    Activity getActivity();

    Context context();

}
