/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): voice and video calls. Only the call's
 * states are real (no audio or video is carried): they reach the listeners on the main thread.
 * receiveCall is the chat server ringing the signed-in user: it broadcasts the incoming-call action
 * with the extras "from" and "type" ("voice" or "video"). peerAnswers and peerEnds are the other side.
 */
package com.hyphenate.chat;

import android.content.Intent;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private final EMCallOptions callOptions = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private EMCallSession session;

    public String getIncomingCallBroadcastAction() {
        return EMClient.getInstance().getContext().getPackageName() + ".action.incoming_call";
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    public EMCallSession getCurrentCallSession() {
        return session;
    }

    /** Calls go through the server here, never peer to peer. */
    public boolean isDirectCall() {
        return false;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    private void tell(CallState state, CallError error) {
        EMClient.post(() -> {
            for (EMCallStateChangeListener l : listeners) l.onCallStateChanged(state, error);
        });
    }

    private synchronized void call(String to, boolean video) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) throw new HyphenateException(201, "not logged in");
        if (session != null) throw new HyphenateException(803, "a call is going on");
        session = new EMCallSession(to, video, false);
        tell(CallState.CONNECTING, CallError.ERROR_NONE);
        // 对方开始振铃
        tell(CallState.CONNECTED, CallError.ERROR_NONE);
    }

    public void makeVoiceCall(String to) throws HyphenateException {
        call(to, false);
    }

    public void makeVideoCall(String to) throws HyphenateException {
        call(to, true);
    }

    public synchronized void answerCall() throws HyphenateException {
        if (session == null || !session.incoming || session.accepted) throw new HyphenateException(802, "no call to answer");
        session.accepted = true;
        tell(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public void rejectCall() throws HyphenateException {
        if (session == null) throw new HyphenateException(802, "no call to reject");
        end(CallError.ERROR_NONE);
    }

    public void endCall() throws HyphenateException {
        if (session == null) throw new HyphenateException(802, "no call to end");
        end(CallError.ERROR_NONE);
    }

    private synchronized void end(CallError error) {
        session = null;
        tell(CallState.DISCONNECTED, error);
    }

    public synchronized void pauseVoiceTransfer() throws HyphenateException {
        if (session != null) session.voicePaused = true;
    }

    public synchronized void resumeVoiceTransfer() throws HyphenateException {
        if (session != null) session.voicePaused = false;
    }

    /** The chat server rings the signed-in user (not while a call goes on). */
    public synchronized void receiveCall(String from, boolean video) {
        if (session != null) return;
        session = new EMCallSession(from, video, true);
        Intent intent = new Intent(getIncomingCallBroadcastAction())
                .putExtra("from", from)
                .putExtra("type", video ? "video" : "voice");
        EMClient.post(() -> EMClient.getInstance().getContext().sendBroadcast(intent));
    }

    /** The called side answers an outgoing call. */
    public synchronized void peerAnswers() {
        if (session == null || session.incoming) return;
        session.accepted = true;
        tell(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    /** The other side ends the call: REJECTED, ERROR_BUSY, ERROR_NORESPONSE, ... or ERROR_NONE to hang up. */
    public synchronized void peerEnds(CallError error) {
        if (session != null) end(error);
    }
}
