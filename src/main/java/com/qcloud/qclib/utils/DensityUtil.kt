/*
 * Converts between dp, sp and pixels using the display metrics.
 */
package com.qcloud.qclib.utils

import android.content.Context

/**
 * 尺寸换算
 */
object DensityUtil {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 10 dp at density 2.75 is
     * 27.5 and becomes 28.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun sp2px(context: Context, sp: Float): Int = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun px2sp(context: Context, px: Float): Float = px / context.resources.displayMetrics.scaledDensity
}
