/*
 * Callbacks an app implements to receive the five kinds of push events.
 * QPushReceiverHandlerProxy.registerListener installs one, and each handler calls exactly one of
 * these methods.
 */
package com.vellario.common.push.receiver.handler;

import android.content.Context;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.beans.QPushMessageBean;

public interface QPushReceiverListener {

    void onThroughMessage(Context context, QPushMessageBean message);

    void onNotificationClicked(Context context, QPushMessageBean message);

    void onNotificationArrived(Context context, QPushMessageBean message);

    void onNotificationDeleted(Context context, QPushMessageBean message);

    void onCommandResult(Context context, QPushCommandBean message);


}
