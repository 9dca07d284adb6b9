/*
 * Converts HTML into a Spanned through the API that fits the running Android version.
 */
package com.qcloud.qclib.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * 按系统版本替换已过时的 API
 */
object ApiReplaceUtil {

    /**
     * 把 html 文本转成可显示的 Spanned
     */
    @JvmStatic
    fun fromHtml(source: String?): Spanned {
        val text = source ?: ""
        // Android 7.0 and later require a mode flag, and LEGACY matches the older parsing. Null
        // input gives an empty Spanned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }
}
