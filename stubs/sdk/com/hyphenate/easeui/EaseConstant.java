/*
 * Stand-in for EaseUI (com.hyphenate.easeui, the Hyphenate chat UI kit; outside code, not served here):
 * the chat types the chat screen is opened with.
 */
package com.hyphenate.easeui;

public class EaseConstant {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
}
