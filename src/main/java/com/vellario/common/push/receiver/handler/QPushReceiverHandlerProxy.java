/*
 * Dispatches incoming push intents to the matching handler and on to the app's listener. with()
 * lazily creates one shared instance, whose constructor registers five handlers that all share a
 * single DefaultReceiverListener. registerListener stores the app's QPushReceiverListener, and the
 * default listener forwards every event to it. processMessage offers an intent to the handlers in
 * turn and stops at the first one that reports it handled.
 */
package com.vellario.common.push.receiver.handler;

import android.content.Context;
import android.content.Intent;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.beans.QPushMessageBean;
import com.vellario.common.push.utils.QLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QPushReceiverHandlerProxy {

    private Context mContext;

    /**
     * Read on every forwarded event without a null check, so registerListener must be called
     * before events arrive. Replacing the listener later redirects events at once.
     */
    private QPushReceiverListener QPushReceiverListener;

    /**
     * Keyed by getProcessorName(), so handlers with equal names overwrite one another.
     */
    private Map<String, QPushReceiverHandler> managerHashMap = new HashMap<>();

    /**
     * Declared volatile so the double-checked locking in with() never hands out a partly built
     * instance.
     */
    static volatile QPushReceiverHandlerProxy singleton = null;

    public QPushReceiverHandlerProxy(Context context) {
        this.mContext = context.getApplicationContext();
        // Handlers get this forwarding listener rather than the app's own one, which is why a
        // listener registered after construction still receives their events.
        QPushReceiverListener qcwReceivernerListener = new DefaultReceiverListener();
        addHandler(new QPushCommandMessageHandler(mContext, qcwReceivernerListener));
        addHandler(new QPushNotificationClickHandler(mContext, qcwReceivernerListener));
        addHandler(new QPushNotificationArrivedHandler(mContext, qcwReceivernerListener));
        addHandler(new QPushNotificationDeleteHandler(mContext, qcwReceivernerListener));
        addHandler(new QPushThroughMessageHandler(mContext, qcwReceivernerListener));
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static QPushReceiverHandlerProxy with(Context context) {
        if (singleton == null) {
            synchronized (QPushReceiverHandlerProxy.class) {
                if (singleton == null) {
                    QLogger.i(QPushReceiverHandlerProxy.class, "QPushReceiverHandlerProxy init");
                    singleton = new QPushReceiverHandlerProxy(context);
                }
            }
        }
        return singleton;
    }

    private void addHandler(QPushReceiverHandler handler) {
        managerHashMap.put(handler.getProcessorName(), handler);
    }

    public QPushReceiverHandlerProxy registerListener(QPushReceiverListener listener) {
        this.QPushReceiverListener = listener;
        return this;
    }


    public void processMessage(Intent intent) {
        try {
            QLogger.e(this, "receive method " + intent.getStringExtra("method"));
            // HashMap order is unspecified, but the five handlers each accept a different method
            // value, so at most one of them can match a given intent.
            Iterator<Map.Entry<String, QPushReceiverHandler>> iterator = managerHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, QPushReceiverHandler> entry = iterator.next();
                QPushReceiverHandler value = entry.getValue();
                if (value.sendMessage(intent)) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any Exception escaping the loop is logged and swallowed, so processMessage does not
            // throw it to its caller.
            QLogger.e(this, "process message error ", e);
        }

    }


    public class DefaultReceiverListener implements QPushReceiverListener {
        @Override
        public void onThroughMessage(Context context, QPushMessageBean message) {
            QPushReceiverHandlerProxy.this.QPushReceiverListener.onThroughMessage(context,message);
        }

        @Override
        public void onNotificationClicked(Context context, QPushMessageBean message) {
            QPushReceiverHandlerProxy.this.QPushReceiverListener.onNotificationClicked(context,message);
        }


        @Override
        public void onNotificationArrived(Context context, QPushMessageBean message) {
            QPushReceiverHandlerProxy.this.QPushReceiverListener.onNotificationArrived(context,message);
        }


        @Override
        public void onNotificationDeleted(Context context, QPushMessageBean message) {
            QPushReceiverHandlerProxy.this.QPushReceiverListener.onNotificationDeleted(context,message);
        }

        @Override
        public void onCommandResult(Context context, QPushCommandBean message) {
            QPushReceiverHandlerProxy.this.QPushReceiverListener.onCommandResult(context,message);
        }
    }
}
