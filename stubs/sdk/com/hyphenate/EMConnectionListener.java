/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate): told when the connection to the chat server
 * comes or goes; the error says why (206 signed in on another device, 207 account removed, ...).
 */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
