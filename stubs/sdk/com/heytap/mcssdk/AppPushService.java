/*
 * Stand-in for the Oppo (HeyTap) push SDK (com.heytap.mcssdk), which is not served here: the
 * service the app extends for in-app (pass-through) messages. The stand-in PushManager finds the
 * app's subclass by ACTION in the manifest and calls processMessage on it.
 */
package com.heytap.mcssdk;

public class AppPushService extends PushService {
    public static final String ACTION = "com.heytap.mcs.action.RECEIVE_MCS_APP_MESSAGE";
}
