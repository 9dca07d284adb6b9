/*
 * Stand-in for the Oppo (HeyTap) push SDK (com.heytap.mcssdk), which is not served here: a
 * notification message.
 */
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class AppMessage implements Serializable {
    private final int messageID;
    private final String title;
    private final String content;

    public AppMessage(int messageID, String title, String content) {
        this.messageID = messageID;
        this.title = title;
        this.content = content;
    }

    public int getMessageID() { return messageID; }
    public String getTitle() { return title; }
    public String getContent() { return content; }

    @Override
    public String toString() {
        return "AppMessage{messageID=" + messageID + ", title=" + title + ", content=" + content + "}";
    }
}
