/*
 * Stand-in for the Oppo (HeyTap) push SDK (com.heytap.mcssdk), which is not served here: a
 * pass-through (透传) message.
 */
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class SptDataMessage implements Serializable {
    private final String content;
    private final String description;

    public SptDataMessage(String content, String description) {
        this.content = content;
        this.description = description;
    }

    public String getContent() { return content; }
    public String getDescription() { return description; }

    @Override
    public String toString() {
        return "SptDataMessage{content=" + content + ", description=" + description + "}";
    }
}
