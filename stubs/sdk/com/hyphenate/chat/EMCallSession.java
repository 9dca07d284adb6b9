/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): the call going on. Calls carry no media
 * here and are not recorded on the server.
 */
package com.hyphenate.chat;

public class EMCallSession {
    final String remoteName;
    final boolean video;
    final boolean incoming;
    boolean accepted;
    boolean voicePaused;

    EMCallSession(String remoteName, boolean video, boolean incoming) {
        this.remoteName = remoteName;
        this.video = video;
        this.incoming = incoming;
    }

    public boolean isRecordOnServer() {
        return false;
    }

    public String getServerRecordId() {
        return "";
    }
}
