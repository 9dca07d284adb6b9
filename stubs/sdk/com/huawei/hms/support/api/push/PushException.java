/*
 * Stand-in for Huawei HMS (com.huawei.hms), which is not served here: a failed push call.
 */
package com.huawei.hms.support.api.push;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
