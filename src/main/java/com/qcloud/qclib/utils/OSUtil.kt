/*
 * Detects vivo or oppo devices by a case-insensitive substring match on Build.MANUFACTURER or
 * Build.BRAND, with a null field treated as empty.
 */
package com.qcloud.qclib.utils

import android.os.Build

/**
 * 手机厂商判断
 */
object OSUtil {

    @JvmStatic
    fun isVivo(): Boolean = isBrand("vivo")

    @JvmStatic
    fun isOppo(): Boolean = isBrand("oppo")

    private fun isBrand(name: String): Boolean =
        Build.MANUFACTURER.orEmpty().contains(name, true) || Build.BRAND.orEmpty().contains(name, true)
}
