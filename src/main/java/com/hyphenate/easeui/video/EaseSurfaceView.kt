package com.hyphenate.easeui.video

import android.content.Context
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.SurfaceView

/**
 * MediaPlayer显示视频
 */
class EaseSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

    /**
     * A transparent surface format keeps the view from drawing an opaque block before the first
     * video frame arrives.
     */
    init {
        holder.setFormat(PixelFormat.TRANSPARENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        val videoWidth = EaseMediaManager.instance.currentVideoWidth
        val videoHeight = EaseMediaManager.instance.currentVideoHeight

        // 按照视频的宽高比例来放置
        var width = getDefaultSize(videoWidth, widthMeasureSpec)
        // When a spec is UNSPECIFIED, getDefaultSize falls back to the video size; with no video
        // size known, the result is the spec size or 0.
        var height = getDefaultSize(videoHeight, heightMeasureSpec)
        // Both sizes must be positive because they are used as divisors below.
        if (videoWidth > 0 && videoHeight > 0) {
            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec)
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed, shrink one side to match the aspect ratio
                width = widthMeasureSpec
                height = heightMeasureSpec
                // Cross-multiplying compares aspect ratios without floats; e.g. 1920x1080 video in
                // an exact 1080x1080 box gives height = 1080*1080/1920 = 607, truncated.
                if (videoWidth * height < width * videoHeight) {
                    width = videoWidth * height / videoHeight
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect
                // ratio if possible
                //固定宽调整高
                width = widthMeasureSpec
                // Under UNSPECIFIED the height follows the ratio even if it exceeds the spec size.
                height = videoHeight * width / videoWidth
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightMeasureSpec) {
                    // couldn't match aspect ratio within the constraints
                    //保持原来的宽
                    height = heightMeasureSpec
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect
                // ratio if possible
                //固定高 调整宽
                height = heightMeasureSpec
                width = videoWidth * height / videoHeight
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthMeasureSpec) {
                    // couldn't match aspect ratio within the constraints
                    width = widthMeasureSpec
                }
            } else {
                // neither the width nor the height are fixed, try to use
                // actual video size
                width = videoWidth
                height = videoHeight
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightMeasureSpec) {
                    // too tall, decrease both width and height
                    height = heightMeasureSpec
                    width = height * videoWidth / videoHeight
                }
                // This runs after the height check, so a wide video can shrink again below the
                // height limit.
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthMeasureSpec) {
                    // too wide, decrease both width and height
                    width = widthMeasureSpec
                    height = videoHeight * width / videoWidth
                }
            }
        }
        setMeasuredDimension(width, height)
    }
}
