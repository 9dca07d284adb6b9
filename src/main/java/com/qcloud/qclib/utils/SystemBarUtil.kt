/*
 * Makes the status bar transparent with content drawn beneath it, and toggles dark status bar text
 * through the decor view's systemUiVisibility. Both methods add to or clear bits in the flags
 * already set rather than replacing them.
 */
package com.qcloud.qclib.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏：透明（沉浸式）与深色文字
 */
object SystemBarUtil {

    /**
     * 系统能否把状态栏文字设为深色（6.0 起）
     */
    @JvmStatic
    fun isSupportStatusBarDarkFont(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    @JvmStatic
    fun transparencyStatusBar(activity: Activity) {
        val window = activity.window
        // Below Lollipop nothing changes, since statusBarColor needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared and system bar backgrounds are drawn so that the
            // transparent statusBarColor takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
            // insets fixed as the bars show or hide.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * isLightMode 为 true 时状态栏文字为深色，否则为浅色；isFullScreen 保留内容延伸到状态栏下
     */
    @JvmStatic
    fun setStatusBarLightMode(activity: Activity, isLightMode: Boolean, isFullScreen: Boolean) {
        if (!isSupportStatusBarDarkFont()) return
        val decorView = activity.window.decorView
        var flags = decorView.systemUiVisibility
        flags = if (isLightMode) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clearing only this bit with and-inv keeps every other flag as it was.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        if (isFullScreen) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        decorView.systemUiVisibility = flags
    }
}
