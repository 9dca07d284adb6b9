/*
 * Debounces clicks with one timestamp shared by every caller.
 */
package com.qcloud.qclib.utils

import android.os.SystemClock

/**
 * 按钮防连点
 */
object ButtonUtil {
    private const val MIN_INTERVAL = 800L
    private var lastClickTime = 0L

    /**
     * 距上次点击不足 800 毫秒为快速点击；不是快速点击时记下本次点击
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A fast click does not update the timestamp. Example: clicks at 0, 500 and 900 ms return
        // false, true, false.
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
