/*
 * Builds an alpha ObjectAnimator for a view; the caller must start it.
 */
package com.qc.support.ext

import android.animation.ObjectAnimator
import android.view.View

// ----------------------------------------------- 透明度动画 -------------------------------------------------------------

/**
 * 透明度动画对象
 * @param duration 动画时间
 * @param fromVisibleToGone 渐变情况， 渐变显示 (透明-1 --> 0) 还是渐变消失 (透明-0 --> 1)
 */
fun View.getAlphaAnim(
    duration: Long = 500,
    fromVisibleToGone: Boolean = false
): ObjectAnimator {
    // When fromVisibleToGone is true, the view fades from opaque 1 to transparent 0; when false,
    // it fades in from 0 to 1.
    val start = if (fromVisibleToGone) {
        1F
    } else {
        0F
    }
    val end = if (fromVisibleToGone) {
        0F
    } else {
        1F
    }
    return ObjectAnimator.ofFloat(this, "alpha", start, end).setDuration(duration)
}
