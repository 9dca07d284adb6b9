/*
 * Reports whether the device runs API level HONEYCOMB or higher.
 */
package com.vellario.chat.utils

import android.os.Build

/**
 * 视频列表用到的系统版本判断
 */
object VideoUtil {
    fun hasHoneycomb() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
}
