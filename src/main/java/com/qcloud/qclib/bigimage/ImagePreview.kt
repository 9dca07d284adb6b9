/*
 * Collects preview settings on one shared instance through chained setters. start then packs them
 * into an Intent for ImagePreviewActivity and clears them.
 */
package com.qcloud.qclib.bigimage

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 全屏看大图：一张（setImage）或多张（setImageList，从 setIndex 那张开始，可左右滑动）。
 * 用法：ImagePreview.getInstance().setContext(context).setImageList(list).setIndex(i)....start()，
 * start 之后各项设置恢复默认，下次使用重新设置。
 */
class ImagePreview private constructor() {

    /**
     * start clears this, so the shared instance keeps no context afterwards.
     */
    private var context: Context? = null
    private val images = ArrayList<String>()
    private var index = 0
    private var isShowCloseButton = false
    private var isEnableDragClose = false
    private var isShowDownButton = false
    private var isShowIndicator = false

    fun setContext(context: Context): ImagePreview {
        this.context = context
        return this
    }

    /**
     * Leaves index as it is, so setIndex may come before or after this call.
     */
    fun setImageList(list: List<String>): ImagePreview {
        images.clear()
        images.addAll(list)
        return this
    }

    fun setImage(image: String): ImagePreview {
        images.clear()
        images.add(image)
        // An earlier setIndex is lost here.
        index = 0
        return this
    }

    fun setIndex(index: Int): ImagePreview {
        this.index = index
        return this
    }

    /** 是否显示关闭按钮 */
    fun setShowCloseButton(show: Boolean): ImagePreview {
        isShowCloseButton = show
        return this
    }

    /** 是否可以上下拖动关闭 */
    fun setEnableDragClose(enable: Boolean): ImagePreview {
        isEnableDragClose = enable
        return this
    }

    /** 是否显示保存图片的按钮 */
    fun setShowDownButton(show: Boolean): ImagePreview {
        isShowDownButton = show
        return this
    }

    /** 是否显示 "当前/总数" 指示 */
    fun setShowIndicator(show: Boolean): ImagePreview {
        isShowIndicator = show
        return this
    }

    /**
     * 打开大图页；没有图片或没有 context 时不打开
     */
    fun start() {
        val ctx = context
        if (ctx != null && images.isNotEmpty()) {
            // The list is copied because reset clears images right after. The index is clamped:
            // with 3 images, 7 becomes 2 and -1 becomes 0.
            val intent = Intent(ctx, ImagePreviewActivity::class.java)
                .putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, ArrayList(images))
                .putExtra(ImagePreviewActivity.EXTRA_INDEX, index.coerceIn(0, images.size - 1))
                .putExtra(ImagePreviewActivity.EXTRA_SHOW_CLOSE, isShowCloseButton)
                .putExtra(ImagePreviewActivity.EXTRA_DRAG_CLOSE, isEnableDragClose)
                .putExtra(ImagePreviewActivity.EXTRA_SHOW_DOWN, isShowDownButton)
                .putExtra(ImagePreviewActivity.EXTRA_SHOW_INDICATOR, isShowIndicator)
            // Starting an activity from a non-Activity context needs a new task.
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
        // Runs even when nothing was started, so a start that opens nothing leaves no settings
        // behind.
        reset()
    }

    private fun reset() {
        context = null
        images.clear()
        index = 0
        isShowCloseButton = false
        isEnableDragClose = false
        isShowDownButton = false
        isShowIndicator = false
    }

    companion object {
        /**
         * One instance for the whole process, so each use sets it up and starts it in a single
         * chain.
         */
        val instance = ImagePreview()

        /**
         * Java sees this as the static instanceOf().
         */
        @JvmStatic @JvmName("instanceOf")
        fun getInstance(): ImagePreview = instance
    }
}
