/*
 * Reads the platform's status_bar_height dimension in pixels. It returns 0 when getIdentifier
 * finds no such resource and yields id 0.
 */
package com.qc.support.ext

import android.content.Context

/**
 * 状态栏高度  不同屏幕大小不同
 */
val Context.statusBarHeight: Int
    get() {
        var statusBarHeight1 = 0
        //获取status_bar_height资源的ID
        val resourceId: Int =
            this.resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
            )
        if (resourceId > 0) { //根据资源ID获取响应的尺寸值

            statusBarHeight1 =
                this.resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight1
    }
