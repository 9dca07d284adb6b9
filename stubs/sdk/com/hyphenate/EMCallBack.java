/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate; native code and a chat server, not served here):
 * the callback of an asynchronous call (login, logout, a sent message).
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
