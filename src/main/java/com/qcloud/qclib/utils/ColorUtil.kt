/*
 * Parses color strings into ARGB ints.
 */
package com.qcloud.qclib.utils

import android.graphics.Color

/**
 * 颜色工具
 */
object ColorUtil {

    /**
     * 解析 "#RRGGBB"、"#AARRGGBB" 或 "0xAARRGGBB" 形式的颜色
     */
    @JvmStatic
    fun parseColor(color: String): Int {
        val str = color.trim()
        return if (str.startsWith("0x", true)) {
            // Example: "0x336699" has 8 characters, so alpha FF is added, giving 0xFF336699;
            // "0x80336699" keeps its 80 alpha.
            val value = str.substring(2).toLong(16)
            (if (str.length <= 8) value or 0xFF000000 else value).toInt()
        } else {
            Color.parseColor(str)
        }
    }
}
