/*
 * Stand-in for the Oppo (HeyTap) push SDK (com.heytap.mcssdk), which is not served here: the
 * result of a command, handed to the app's PushService.
 */
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
    public static final int COMMAND_REGISTER = 12289;
    public static final int COMMAND_UNREGISTER = 12290;
    public static final int COMMAND_SET_ALIAS = 12292;
    public static final int COMMAND_UNSET_ALIAS = 12294;

    private final int command;
    private final int responseCode;
    private final String content;

    public CommandMessage(int command, int responseCode, String content) {
        this.command = command;
        this.responseCode = responseCode;
        this.content = content;
    }

    public int getCommand() { return command; }
    public int getResponseCode() { return responseCode; }
    public String getContent() { return content; }

    @Override
    public String toString() {
        return "CommandMessage{command=" + command + ", responseCode=" + responseCode + ", content=" + content + "}";
    }
}
