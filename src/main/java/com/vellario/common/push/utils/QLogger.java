/*
 * Writes Android log lines behind one global switch. Each tag is built as QPUSH-> followed by a
 * name taken from the tag argument.
 */
package com.vellario.common.push.utils;

import android.util.Log;

public class QLogger {
    public static final String TAG = "QPUSH";
    /**
     * Shared by every method; isLog(false) silences all output process-wide until it is turned
     * back on.
     */
    private static boolean isLog = true;

    public static void isLog(boolean canLog) {
        isLog = canLog;
    }

    public static void i(Object tag, String s) {
        if (isLog) {
            Log.i(getLogTAG(tag), s);
        }
    }

    public static void d(Object tag, String s) {
        if (isLog) {
            Log.d(getLogTAG(tag), s);
        }
    }

    public static void w(Object tag, String s) {
        if (isLog) {
            Log.w(getLogTAG(tag), s);
        }
    }


    public static void e(Object tag, String s) {
        if (isLog) {
            Log.e(getLogTAG(tag), s);
        }
    }

    public static void e(Object tag, String s, Throwable e) {
        if (isLog) {
            // The stack trace is appended straight after the message with no separator.
            Log.e(getLogTAG(tag), s + Log.getStackTraceString(e));
        }
    }

    private static String getLogTAG(Object tag) {

        // For example, a Class gives its simple name (QPUSH->QPushUtil), a String is used as-is,
        // any other object gives its class's simple name, and null leaves just QPUSH->.
        String msg = TAG + "->";
        if (tag != null) {

            if (tag instanceof Class) {
                msg += ((Class) tag).getSimpleName();
            } else if (tag instanceof String) {
                msg += (String) tag;
            } else {
                msg += tag.getClass().getSimpleName();
            }

        }
        return msg;

    }


}
