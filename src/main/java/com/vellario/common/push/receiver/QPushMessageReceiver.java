/*
 * Base receiver that moves intent handling off the main thread and fans parsed events out to five
 * abstract callbacks. onReceive shares one background HandlerThread across all receiver instances.
 * A static counter starts the thread when it goes from 0 to 1, and each posted task decrements it
 * and quits the looper when the count falls back to 0. On that thread onHandleIntent registers a
 * listener with QPushReceiverHandlerProxy, which processes the intent and calls back into the
 * matching onQ method. Subclasses therefore receive their callbacks on the background thread.
 */
package com.vellario.common.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.beans.QPushMessageBean;
import com.vellario.common.push.receiver.handler.QPushReceiverHandlerProxy;
import com.vellario.common.push.receiver.handler.QPushReceiverListener;
import com.vellario.common.push.utils.QLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息接收器
 */
public abstract class QPushMessageReceiver extends BroadcastReceiver {

    private static HandlerThread sHandlerThread;
    private static Handler sHandler;
    /**
     * Counts intents posted but not yet finished; it is static, so all subclasses and instances
     * share one count and one thread.
     */
    private static AtomicInteger sAtomicInteger = new AtomicInteger(0);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // 增加非主线程支持
        if (sAtomicInteger.getAndIncrement() == 0) {
            // The first intent after an idle spell creates a fresh thread, because the previous
            // looper was quit when the count last reached 0.
            sHandlerThread = new HandlerThread("IntentReceiver", Process.THREAD_PRIORITY_BACKGROUND);
            sHandlerThread.start();
            sHandler = new Handler(sHandlerThread.getLooper());
        }
        // Tasks run in posting order on the single looper, so intents are handled one at a time.
        sHandler.post(() -> {
            onHandleIntent(context, intent);
            if (sAtomicInteger.decrementAndGet() == 0) {
                // The task runs on the background thread, so this quits that thread's own looper
                // once the count shows no posted intent left.
                Looper.myLooper().quit();
            }
        });

    }

    private void onHandleIntent(Context context, Intent intent) {
        // A new listener is built for each intent; each callback logs and then forwards to the
        // matching abstract method of this receiver instance.
        QPushReceiverHandlerProxy.with(context).registerListener(new QPushReceiverListener() {

            @Override
            public void onThroughMessage(Context context, QPushMessageBean qPushMessageBean) {
                QLogger.i(QPushMessageReceiver.class, "QPushMessageReceiver onThroughMessage " + qPushMessageBean);
                QPushMessageReceiver.this.onQThroughMessage(context, qPushMessageBean);
            }

            @Override
            public void onNotificationClicked(Context context, QPushMessageBean qPushMessageBean) {
                QLogger.i(QPushMessageReceiver.class, "QPushMessageReceiver onNotificationClicked " + qPushMessageBean);
                QPushMessageReceiver.this.onQNotificationClicked(context, qPushMessageBean);
            }

            @Override
            public void onNotificationArrived(Context context, QPushMessageBean qPushMessageBean) {
                QLogger.i(QPushMessageReceiver.class, "QPushMessageReceiver onNotificationArrived " + qPushMessageBean);
                QPushMessageReceiver.this.onQNotificationArrived(context, qPushMessageBean);

            }

            @Override
            public void onNotificationDeleted(Context context, QPushMessageBean qPushMessageBean) {
                QLogger.i(QPushMessageReceiver.class, "QPushMessageReceiver onNotificationDeleted " + qPushMessageBean);
                QPushMessageReceiver.this.onQNotificationDeleted(context, qPushMessageBean);

            }

            @Override
            public void onCommandResult(Context context, QPushCommandBean qPushCommandBean) {
                QLogger.i(QPushMessageReceiver.class, "QPushMessageReceiver onQCommandResult " + qPushCommandBean);
                QPushMessageReceiver.this.onQCommandResult(context, qPushCommandBean);
            }
        }).processMessage(intent);
    }

    /**
     * 接收透传消息
     */
    public abstract void onQThroughMessage(Context context, QPushMessageBean qPushMessageBean);

    /**
     * 接收通知消息(通知点击事件)
     */
    public abstract void onQNotificationClicked(Context context, QPushMessageBean qPushMessageBean);

    /**
     * 接收通知消息(通知到达事件)
     */
    public abstract void onQNotificationArrived(Context context, QPushMessageBean qPushMessageBean);

    /**
     * 接收通知消息(通知被清除事件)
     */
    public abstract void onQNotificationDeleted(Context context, QPushMessageBean qPushMessageBean);

    /**
     * 接收系统命令结果
     */
    public abstract void onQCommandResult(Context context, QPushCommandBean qPushCommandBean);


}
