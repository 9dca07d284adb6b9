/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): the messages with one peer. All of
 * them are kept (the SDK's local store); the newest ones are "loaded" in memory, and
 * loadMoreMsgFromDB loads older pages as the real store does.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String id;
    private final List<EMMessage> stored = new ArrayList<>();
    private int loaded;

    EMConversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    synchronized void add(EMMessage message) {
        stored.add(message);
        loaded++;
    }

    /** At sign-in the newest message of each conversation is loaded. */
    synchronized void loadLast() {
        loaded = Math.max(loaded, Math.min(1, stored.size()));
    }

    /** The loaded messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(stored.subList(stored.size() - loaded, stored.size()));
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    synchronized EMMessage getMessage(String msgId) {
        for (EMMessage m : stored) {
            if (m.getMsgId().equals(msgId)) return m;
        }
        return null;
    }

    /** Loads up to pageSize messages older than startMsgId (or than the loaded ones, when blank). */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = stored.size() - loaded;
        EMMessage start = startMsgId == null || startMsgId.isEmpty() ? null : getMessage(startMsgId);
        if (start != null) end = stored.indexOf(start);
        int from = Math.max(0, end - pageSize);
        loaded = Math.max(loaded, stored.size() - from);
        return new ArrayList<>(stored.subList(from, end));
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage m : stored) {
            if (m.isUnread()) count++;
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : stored) m.setUnread(false);
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage m = getMessage(msgId);
        if (m != null) m.setUnread(false);
    }
}
