package com.vellario.common.push.platform;

import com.vellario.common.push.handler.IPushHandler;

/**
 * 处理链上的一个节点。每个操作从本节点之后找到第一个适合当前机型的节点，交给它的处理器；
 * 没有适合的节点时落到尾节点。
 */
public abstract class BasePushContext implements QPushContext {

    BasePushContext prev;

    BasePushContext next;

    private final String name;

    private final DefaultPushChannel channel;

    public BasePushContext(String name, DefaultPushChannel channel) {
        this.name = name;
        this.channel = channel;
    }

    public String name() {
        return name;
    }

    @Override
    public IPushChannel channel() {
        return channel;
    }

    @Override
    public void doRegister(String clientId, String appId, String appKey) {
        BasePushContext ctx = findNextContext();
        ctx.handler().register(ctx, clientId, appId, appKey);
    }

    @Override
    public void doUnRegister() {
        BasePushContext ctx = findNextContext();
        ctx.handler().unRegister(ctx);
    }

    @Override
    public void doSetAlias(String alias) {
        BasePushContext ctx = findNextContext();
        ctx.handler().setAlias(ctx, alias);
    }

    @Override
    public void doUnSetAlias(String alias) {
        BasePushContext ctx = findNextContext();
        ctx.handler().unSetAlias(ctx, alias);
    }

    @Override
    public void doRecycle() {
        BasePushContext ctx = findNextContext();
        ctx.handler().recycle(ctx);
    }

    private BasePushContext findNextContext() {
        BasePushContext ctx = next;
        while (ctx.next != null && !ctx.isNextHandlerContext()) {
            ctx = ctx.next;
        }
        return ctx;
    }

    /**
     * 该节点的处理器
     */
    public abstract IPushHandler handler();
}
