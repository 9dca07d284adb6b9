/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not served here: a pushed
 * message (notification or pass-through).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * The SDK's message also carries messageId, extra, alias and topic; this stub keeps four fields.
 */
public class MiPushMessage implements Serializable {
    private String title;
    private String description;
    private String content;
    private int notifyId;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getNotifyId() { return notifyId; }
    public void setNotifyId(int notifyId) { this.notifyId = notifyId; }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content + ", notifyId=" + notifyId + "}";
    }
}
