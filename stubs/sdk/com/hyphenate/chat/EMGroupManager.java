/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): groups. The app chats one to one, so the
 * chat server holds no groups for it and there is nothing to load.
 */
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
