/*
 * Stand-in for the Hyphenate chat SDK's com.hyphenate.util.PathUtil: the folders where chat files
 * (photos, voice, video) are kept, under the app's files folder (EMClient.init sets it).
 */
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    private File root;

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public void initDirs(Context context) {
        root = new File(context.getFilesDir(), "chat");
    }

    private File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }
}
