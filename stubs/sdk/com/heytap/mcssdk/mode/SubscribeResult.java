/*
 * Stand-in for the Oppo (HeyTap) push SDK (com.heytap.mcssdk), which is not served here: one alias
 * in the result of setAliases / unsetAlias.
 */
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class SubscribeResult implements Serializable {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    public String getContent() { return content; }

    @Override
    public String toString() {
        return content;
    }
}
