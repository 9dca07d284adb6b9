/*
 * Formats playback positions as clock strings and checks the API level.
 */
package com.qcloud.qclib.video

import android.os.Build
import java.util.Locale

/**
 * 视频工具
 */
object VideoUtil {

    /**
     * 毫秒转成 "mm:ss"，满一小时为 "h:mm:ss"；负数按 0
     */
    @JvmStatic
    fun stringForTime(timeMs: Int): String {
        // Example: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "1:02:05". 65000 ms
        // gives "01:05".
        val totalSeconds = if (timeMs > 0) timeMs / 1000 else 0
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) {
            // Only minutes and seconds are zero-padded; hours are not.
            String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.CHINA, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * 系统是否 3.0 及以上
     */
    @JvmStatic
    fun hasHoneycomb(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
}
