/*
 * Public entry point for push: a singleton whose methods pass straight through to QPushBootstrap,
 * apart from the logging switch.
 */
package com.vellario.common.push;

import android.app.Activity;

import com.vellario.common.push.utils.QLogger;

public class QPushPushManager {

    public static QPushPushManager getInstance() {
        return PushHolder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that one-time creation thread-safe.
     */
    private static class PushHolder {

        static final QPushPushManager instance = new QPushPushManager();
    }

    public void isLog(boolean isDebug) {
        QLogger.isLog(isDebug);
    }

    public void register(Activity activity) {
        QPushBootstrap.getInstance(activity).register();
    }

    public void unRegister(Activity activity) {
        QPushBootstrap.getInstance(activity).unRegister();
    }

    public void setAlias(Activity activity, String alias) {
        QPushBootstrap.getInstance(activity).setAlias(alias);
    }

    public void unSetAlias(Activity activity, String alias) {
        QPushBootstrap.getInstance(activity).unSetAlias(alias);
    }

}
