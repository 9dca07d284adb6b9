/*
 * Stand-in for the Hyphenate chat SDK's com.hyphenate.util.TextFormater: a byte count as text.
 */
package com.hyphenate.util;

import java.util.Locale;

public class TextFormater {
    public static String getDataSize(int size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }
}
