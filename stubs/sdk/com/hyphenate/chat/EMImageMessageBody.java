/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): a photo; the thumbnail is the photo itself.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(File image) {
        super(image);
    }

    public String thumbnailLocalPath() {
        return getLocalUrl();
    }
}
