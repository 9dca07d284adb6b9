/*
 * Attaches one IPushHandler to a node in the chain. The node counts as applicable when the
 * handler's isCurrentModel says so, and it passes itself so the handler can reach the channel.
 */
package com.vellario.common.push.platform;

import com.vellario.common.push.handler.IPushHandler;

public class DefaultPushContext extends BasePushContext {

    private IPushHandler handler;

    public DefaultPushContext(DefaultPushChannel channel,
                              String name,
                              IPushHandler handler) {
        super(name, channel);
        this.handler = handler;
    }

    @Override
    public boolean isNextHandlerContext() {
        return handler.isCurrentModel(this);
    }

    @Override
    public IPushHandler handler() {
        return this.handler;
    }
}
