/*
 * Stand-in for Huawei HMS (com.huawei.hms), which is not served here: why a connection failed.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    /** HMS 不可用（本替身自定） */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
