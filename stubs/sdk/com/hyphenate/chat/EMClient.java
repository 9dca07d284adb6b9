/*
 * Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate.chat; native code and a chat server,
 * not served here): sign-in of an IM user and the chat, call and group parts. It keeps everything in
 * memory and tells the app's listeners on the main thread.
 * A run or a test plays the chat server through chatManager().receiveMessage, callManager().receiveCall,
 * peerAnswers, peerEnds, and disconnect(error).
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance = new EMClient();

    private Context context;
    private EMOptions options;
    private volatile String currentUser;
    /** Accounts registered through createAccount, with their passwords. */
    private final Map<String, String> accounts = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMCallManager callManager = new EMCallManager();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    /** Called by EaseUI.init. Another application object is another process: the SDK starts afresh. */
    public void init(Context context, EMOptions options) {
        Context app = context.getApplicationContext();
        if (this.context != null && this.context != app) instance = new EMClient();
        instance.context = app;
        instance.options = options;
        PathUtil.getInstance().initDirs(app);
    }

    Context getContext() {
        return context;
    }

    public void setDebugMode(boolean debugMode) {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Signs in; a registered account must give its password. The answer comes on the main thread. */
    public void login(String username, String password, EMCallBack callback) {
        post(() -> {
            if (username == null || username.trim().isEmpty()) {
                callback.onError(101, "invalid user name");
            } else if (currentUser != null) {
                callback.onError(200, "already logged in as " + currentUser);
            } else if (accounts.containsKey(username) && !accounts.get(username).equals(password)) {
                callback.onError(202, "authentication failed");
            } else {
                currentUser = username;
                for (EMConnectionListener l : connectionListeners) l.onConnected();
                callback.onSuccess();
            }
        });
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        post(callback::onSuccess);
    }

    /** Registers an account on the chat server (synchronous, as in the SDK). */
    public void createAccount(String username, String password) throws HyphenateException {
        if (username == null || !username.matches("[A-Za-z0-9_\\-.]+")) throw new HyphenateException(205, "invalid user name");
        synchronized (accounts) {
            if (accounts.containsKey(username)) throw new HyphenateException(203, "user already exist");
            accounts.put(username, password);
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /**
     * The chat server drops the connection with this error. For 206 (signed in elsewhere), 207
     * (account removed), 216 (password changed), 217 (kicked) and 305 (forbidden) the user is signed out.
     */
    public void disconnect(int error) {
        if (error == 206 || error == 207 || error == 216 || error == 217 || error == 305) currentUser = null;
        post(() -> {
            for (EMConnectionListener l : connectionListeners) l.onDisconnected(error);
        });
    }
}
