/*
 * Loads video thumbnails into ImageViews off the main thread. loadImage shows a cached bitmap at
 * once; otherwise it shows the loading bitmap and queues work on a single background thread. That
 * work waits while paused, stops if tasks should exit early, crops a thumbnail to imageSize by
 * imageSize, caches it and posts it back to the main thread. setPauseWork and setExitTasksEarly
 * steer the queued work through pauseLock, and closeCache shuts the thread down.
 */
package com.vellario.chat.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager
import java.util.concurrent.Executors

/**
 * 在后台取视频的缩略图，缩成 imageSize 见方放进 ImageView；滑动时可暂停，取过的留在缓存里
 */
class ImageResizer(context: Context, private var imageSize: Int) {
    private val resources = context.resources
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()
    private val pauseLock = Object()
    /**
     * Guarded by pauseLock; queued work waits on the lock while this is true.
     */
    private var pauseWork = false
    private var exitTasksEarly = false
    private var loadingBitmap: Bitmap? = null
    private var imageCache: ImageCache? = null

    fun setLoadingImage(@DrawableRes resId: Int) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId)
    }

    /** 缓存随本对象（即所在页面）存在，不放进 fragmentManager */
    fun addImageCache(fragmentManager: FragmentManager, params: ImageCache.ImageCacheParams) {
        imageCache = ImageCache(params)
    }

    fun setImageSize(size: Int) {
        imageSize = size
    }

    fun setPauseWork(pause: Boolean) {
        synchronized(pauseLock) {
            pauseWork = pause
            // Waking all waiting work on resume lets the queued thumbnails continue.
            if (!pause) pauseLock.notifyAll()
        }
    }

    fun setExitTasksEarly(exit: Boolean) {
        exitTasksEarly = exit
        // Unpauses so that work waiting on the lock wakes and sees the exit flag.
        setPauseWork(false)
    }

    fun loadImage(path: String?, imageView: ImageView?) {
        if (path == null || imageView == null) return
        // The tag records which path this view wants now; the posted result checks it before
        // showing.
        imageView.tag = path
        val cached = imageCache?.get(path)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        imageView.setImageBitmap(loadingBitmap)
        executor.execute {
            synchronized(pauseLock) {
                // The loop checks both flags again after each wake.
                while (pauseWork && !exitTasksEarly) pauseLock.wait()
            }
            if (exitTasksEarly) return@execute
            // If no thumbnail can be made, the view keeps the loading bitmap and nothing is
            // cached.
            val thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND) ?: return@execute
            val bitmap = ThumbnailUtils.extractThumbnail(thumb, imageSize, imageSize)
            imageCache?.put(path, bitmap)
            mainHandler.post {
                // 视图已换给别的视频时不放
                if (imageView.tag == path) imageView.setImageBitmap(bitmap)
            }
        }
    }

    fun clearCache() {
        imageCache?.clear()
    }

    fun closeCache() {
        // Interrupts the worker and drops queued loads; no further loads can be queued after this.
        executor.shutdownNow()
    }
}
