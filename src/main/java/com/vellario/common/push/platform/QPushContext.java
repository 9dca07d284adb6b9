/*
 * Gives one node's view of the chain: its handler, its owning channel, whether it applies, and the
 * operations it passes along.
 */
package com.vellario.common.push.platform;

import com.vellario.common.push.handler.IPushHandler;

public interface QPushContext {

    boolean isNextHandlerContext();

    IPushHandler handler();

    IPushChannel channel();

    void doRegister(String clientId, String appId, String appKey);

    void doUnRegister();

    void doSetAlias(String alias);

    void doUnSetAlias(String alias);

    void doRecycle();

}
