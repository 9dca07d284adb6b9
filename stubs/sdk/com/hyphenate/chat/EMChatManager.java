/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): conversations and messages. It is both
 * the chat server and the local store: each IM user's conversations are kept in memory, a sent
 * message is kept in its conversation, reported sent through its callback and handed to the peer's
 * conversation as unread. receiveMessage is the server delivering a message to the signed-in user.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    private synchronized Map<String, EMConversation> storeOf(String user) {
        if (user == null) return new HashMap<>();
        Map<String, EMConversation> store = stores.get(user);
        if (store == null) stores.put(user, store = new LinkedHashMap<>());
        return store;
    }

    private static synchronized EMConversation conversation(Map<String, EMConversation> store, String id) {
        EMConversation c = store.get(id);
        if (c == null) store.put(id, c = new EMConversation(id));
        return c;
    }

    private static String me() {
        return EMClient.getInstance().getCurrentUser();
    }

    public Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(storeOf(me()));
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        Map<String, EMConversation> store = storeOf(me());
        return createIfNotExists ? conversation(store, id) : store.get(id);
    }

    public void loadAllConversations() {
        for (EMConversation c : storeOf(me()).values()) c.loadLast();
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation c : storeOf(me()).values()) {
            EMMessage m = c.getMessage(msgId);
            if (m != null) return m;
        }
        return null;
    }

    /** Keeps a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        conversation(storeOf(me()), message.conversationId()).add(message);
    }

    /** Sends a message: commands only reach the peer, the others are kept on both sides. */
    public void sendMessage(EMMessage message) {
        String user = me();
        boolean kept = message.getType() != EMMessage.Type.CMD;
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (kept && user != null) conversation(storeOf(user), message.getTo()).add(message);
        EMClient.post(() -> {
            if (user == null || !user.equals(me())) {
                message.setStatus(EMMessage.Status.FAIL);
                if (message.callback != null) message.callback.onError(201, "not logged in");
                return;
            }
            message.setStatus(EMMessage.Status.SUCCESS);
            if (kept && !user.equals(message.getTo())) {
                conversation(storeOf(message.getTo()), user).add(message.receivedCopy());
            }
            if (message.callback != null) message.callback.onSuccess();
        });
    }

    /** The history on the server is what this store holds: nothing more to fetch. */
    public void fetchHistoryMessages(String id, EMConversation.EMConversationType type, int pageSize, String startMsgId) {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The chat server delivers a message (made with EMMessage.createReceiveMessage, its from set) to
     * the signed-in user: kept unread in the sender's conversation, then handed to the listeners.
     */
    public void receiveMessage(EMMessage message) {
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) conversation(storeOf(me()), message.conversationId()).add(message);
        List<EMMessage> batch = Collections.singletonList(message);
        EMClient.post(() -> {
            for (EMMessageListener l : listeners) {
                if (cmd) l.onCmdMessageReceived(batch);
                else l.onMessageReceived(batch);
            }
        });
    }
}
