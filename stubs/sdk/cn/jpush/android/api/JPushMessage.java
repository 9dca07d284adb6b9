/*
 * Stand-in for the JPush Android SDK (cn.jpush.android), which is not served here: the result of a
 * tag/alias operation, handed to the app's JPushMessageReceiver.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {
    private final String alias;
    private final int errorCode;
    private final int sequence;

    public JPushMessage(String alias, int errorCode, int sequence) {
        this.alias = alias;
        this.errorCode = errorCode;
        this.sequence = sequence;
    }

    public String getAlias() { return alias; }

    /** 0 为成功 */
    public int getErrorCode() { return errorCode; }

    public int getSequence() { return sequence; }

    @Override
    public String toString() {
        return "JPushMessage{alias=" + alias + ", errorCode=" + errorCode + ", sequence=" + sequence + "}";
    }
}
