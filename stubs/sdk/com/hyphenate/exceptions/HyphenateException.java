/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.exceptions): an SDK error with its code
 * (e.g. 203 user already exists, 205 invalid user name).
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
