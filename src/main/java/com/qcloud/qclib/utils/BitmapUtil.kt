/*
 * Decodes base64 image text into a Bitmap.
 */
package com.qcloud.qclib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * 位图工具
 */
object BitmapUtil {

    /**
     * base64 字符串转成图片，可带 "data:image/png;base64," 前缀；不是图片时为 null
     */
    @JvmStatic
    fun base64ToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrBlank()) return null
        // Without the marker, substringAfter returns the whole string, so bare base64 also works.
        val data = base64.substringAfter("base64,")
        return try {
            // Malformed base64 throws and is turned into null; valid bytes that are not an image
            // also give null.
            val bytes = Base64.decode(data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
