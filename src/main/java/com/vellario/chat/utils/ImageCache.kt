/*
 * Wraps an LruCache of bitmaps keyed by string, with its capacity in kilobytes taken from the
 * params.
 */
package com.vellario.chat.utils

import android.graphics.Bitmap
import android.util.LruCache

/**
 * 缩略图的内存缓存，按占用的内存（KB）淘汰最久未用的
 */
class ImageCache(params: ImageCacheParams) {

    class ImageCacheParams {
        var memCacheSize = 5 * 1024

        /** 取可用内存的这一比例做缓存 */
        fun setMemCacheSizePercent(percent: Float) {
            // Gives the size in KB: 0.25 of a 256 MB max heap gives 65536.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024)
        }
    }

    private val memCache = object : LruCache<String, Bitmap>(params.memCacheSize) {
        // Each entry costs its byte count in KB, at least 1, in the same unit as memCacheSize.
        override fun sizeOf(key: String, value: Bitmap) = maxOf(1, value.byteCount / 1024)
    }

    fun get(key: String): Bitmap? = memCache.get(key)

    fun put(key: String, bitmap: Bitmap) {
        memCache.put(key, bitmap)
    }

    fun clear() = memCache.evictAll()
}
