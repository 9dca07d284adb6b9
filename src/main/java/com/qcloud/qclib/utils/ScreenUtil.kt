package com.qcloud.qclib.utils

import android.content.Context

/**
 * 屏幕尺寸
 */
object ScreenUtil {

    /**
     * 屏幕宽度，px
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * 屏幕高度，px
     */
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
