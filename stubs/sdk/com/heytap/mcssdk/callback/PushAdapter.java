/*
 * Stand-in for the Oppo (HeyTap) push SDK (com.heytap.mcssdk), which is not served here: the
 * callback the app hands to PushManager.register; every method does nothing until overridden.
 */
package com.heytap.mcssdk.callback;

import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public class PushAdapter {
    public void onRegister(int code, String registerId) {
    }

    public void onUnRegister(int code) {
    }

    public void onSetAliases(int code, List<SubscribeResult> list) {
    }

    public void onUnsetAliases(int code, List<SubscribeResult> list) {
    }
}
