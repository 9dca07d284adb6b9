/*
 * Keeps push handlers in a doubly linked chain of contexts between a fixed head sentinel and a
 * fixed tail sentinel. addLast wraps each handler in a DefaultPushContext, splices it in just
 * before the tail, and records it by name so that a name can be added only once. Each do*
 * operation is handed to the head context, which starts the pass along the chain. The Activity and
 * its application Context are set only by the Activity constructor; the no-argument constructor
 * leaves both null.
 */
package com.vellario.common.push.platform;

import android.app.Activity;
import android.content.Context;

import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.handler.IPushHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DefaultPushChannel implements IPushChannel {

    /**
     * Maps each name to its context; it is only used to reject duplicate names.
     */
    private Map<String, BasePushContext> name2ctx = new HashMap<>();

    /**
     * The two sentinels are never removed, and head.next is the first added handler, or the tail
     * when the chain is empty.
     */
    private BasePushContext head;
    private BasePushContext tail;

    private Activity activity;

    private Context context;

    /**
     * A new channel starts as head <-> tail with no handlers.
     */
    public DefaultPushChannel() {
        head = new HeadContext(this);
        tail = new TailContext(this);
        head.next = tail;
        tail.prev = head;
    }

    public DefaultPushChannel(Activity activity) {
        this();
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public void doRegister(String clientId, String appId, String appKey) {
        head.doRegister(clientId, appId, appKey);
    }

    @Override
    public void doUnRegister() {
        head.doUnRegister();
    }

    @Override
    public void doSetAlias(String alias) {
        head.doSetAlias(alias);
    }

    @Override
    public void doUnSetAlias(String alias) {
        head.doUnSetAlias(alias);
    }

    @Override
    public void doRecycle() {
        head.doRecycle();
    }

    @Override
    public IPushChannel addFirst(IPushHandler... handlers) {

        return this;
    }

    @Override
    public IPushChannel addLast(IPushHandler... handlers) {
        Objects.requireNonNull(handlers, "handlers not null");
        // Handlers are appended in array order under their brand names. A repeated brand name
        // throws IllegalArgumentException, and any handlers appended before it stay in the chain.
        for (IPushHandler handler : handlers) {
            // The loop stops at the first null entry, so entries after it are not added.
            if (handler == null) {
                break;
            }
            addLast(handler.getBrandName(), handler);
        }
        return this;
    }


    @Override
    public IPushChannel addLast(String name, IPushHandler handler) {
        // The name is checked before any context is created, so a duplicate leaves the chain
        // unchanged.
        checkDuplicateName(name);
        BasePushContext ctx = new DefaultPushContext(this, name, handler);
        addLast0(name, ctx);
        return this;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public Context context() {
        return this.context;
    }

    /**
     * Example: with head <-> A <-> tail, adding B sets prev = A, links A -> B -> tail and
     * tail.prev = B, giving head <-> A <-> B <-> tail.
     */
    private void addLast0(String name, BasePushContext newCtx) {
        BasePushContext prev = tail.prev;
        newCtx.prev = prev;
        newCtx.next = tail;
        prev.next = newCtx;
        tail.prev = newCtx;
        name2ctx.put(name, newCtx);
    }

    private void checkDuplicateName(String name) {
        if (name2ctx.containsKey(name)) {
            throw new IllegalArgumentException("Duplicate handler name: " + name);
        }
    }

    /**
     * The end sentinel reports false for isNextHandlerContext and never matches a device model.
     * register throws UnsupportedOperationException, and the other operations do nothing.
     */
    public static final class TailContext extends BasePushContext implements IPushHandler {

        public TailContext(DefaultPushChannel channel) {
            super(BrandType.DEFAULT.name(), channel);
        }

        @Override
        public boolean isNextHandlerContext() {
            return false;
        }

        @Override
        public boolean isCurrentModel(QPushContext context) {
            return false;
        }

        @Override
        public void register(QPushContext context, String clientId, String appId, String appKey) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void unRegister(QPushContext context) {

        }

        @Override
        public void setAlias(QPushContext context, String alias) {

        }

        @Override
        public void unSetAlias(QPushContext context, String alias) {

        }

        @Override
        public void recycle(QPushContext context) {

        }

        @Override
        public String getBrandName() {
            return BrandType.DEFAULT.name();
        }

        @Override
        public IPushHandler handler() {
            return this;
        }
    }

    /**
     * The start sentinel always matches. Each of its handler methods calls back into the
     * corresponding do* method of the context it is given.
     */
    public static final class HeadContext extends BasePushContext implements IPushHandler {

        Context context;

        public HeadContext(DefaultPushChannel channel) {
            super(BrandType.DEFAULT.name(), channel);
            this.context = channel.context();
        }

        @Override
        public boolean isNextHandlerContext() {
            return isCurrentModel(null);
        }

        @Override
        public boolean isCurrentModel(QPushContext context) {
            return true;
        }

        @Override
        public void register(QPushContext context, String clientId, String appId, String appKey) {
            context.doRegister(clientId, appId, appKey);
        }

        @Override
        public void unRegister(QPushContext context) {
            context.doUnRegister();
        }

        @Override
        public void setAlias(QPushContext context, String alias) {
            context.doSetAlias(alias);
        }

        @Override
        public void unSetAlias(QPushContext context, String alias) {
            context.doUnSetAlias(alias);
        }

        @Override
        public void recycle(QPushContext context) {
            context.doRecycle();
        }

        @Override
        public String getBrandName() {
            return BrandType.DEFAULT.name();
        }

        @Override
        public IPushHandler handler() {
            return this;
        }

    }
}
