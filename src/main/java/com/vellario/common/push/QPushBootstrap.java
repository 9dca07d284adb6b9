/*
 * Lazily created singleton that owns one DefaultPushChannel preloaded with five handlers. It runs
 * each public operation on ExecutorProxy instead of the caller's thread, and QPushPushManager
 * reaches it through getInstance.
 */
package com.vellario.common.push;

import android.app.Activity;

import com.vellario.common.push.handler.impl.AppSettingHandler;
import com.vellario.common.push.handler.impl.HuaWeiHandler;
import com.vellario.common.push.handler.impl.JPushHandler;
import com.vellario.common.push.handler.impl.OppoHandler;
import com.vellario.common.push.handler.impl.XiaoMiHandler;
import com.vellario.common.push.platform.DefaultPushChannel;
import com.vellario.common.push.utils.ExecutorProxy;

import java.util.concurrent.Executor;

public class QPushBootstrap {

    private static QPushBootstrap mBootstrap;

    /**
     * Double-checked locking creates the instance once. The Activity passed on the first call is
     * the one kept, and any later Activity argument is ignored.
     */
    public static QPushBootstrap getInstance(Activity activity) {
        if (mBootstrap == null) {
            synchronized (QPushBootstrap.class) {
                if (mBootstrap == null) {
                    mBootstrap = new QPushBootstrap(activity);
                }
            }
        }
        return mBootstrap;
    }

    public static Executor executor() {
        return ExecutorProxy.getExecutor();
    }

    private DefaultPushChannel mChannel;

    private QPushBootstrap(Activity activity) {
        mChannel = new DefaultPushChannel(activity);
        // Handlers are added in this sequence: app settings first, then the brand handlers, with
        // JPush last.
        mChannel.addLast(new AppSettingHandler())
                .addLast(new XiaoMiHandler())
                .addLast(new HuaWeiHandler())
                .addLast(new OppoHandler())
                .addLast(new JPushHandler());
    }

    /**
     * Returns at once because the channel work runs later on the executor, so callers cannot
     * assume registration is done when this returns.
     */
    public void register() {
        // Registration starts with three empty strings as its arguments.
        ExecutorProxy.execute(() -> mChannel.doRegister("", "", ""));
    }

    public void unRegister() {
        ExecutorProxy.execute(() -> mChannel.doUnRegister());
    }

    public void setAlias(String alias) {
        ExecutorProxy.execute(() -> mChannel.doSetAlias(alias));
    }

    public void unSetAlias(String alias) {
        ExecutorProxy.execute(() -> mChannel.doUnSetAlias(alias));
    }

    public void recycle() {
        ExecutorProxy.execute(() -> mChannel.doRecycle());
    }
}
