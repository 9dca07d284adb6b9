/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): a message that carries a file (a plain
 * file here; photos, voice and video extend it).
 */
package com.hyphenate.chat;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMFileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
