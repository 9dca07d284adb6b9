/*
 * Base for dialogs whose subclasses supply the content view: onCreate installs the view from
 * initView, then setLayoutParams sizes and dims the window. The width is 86% of the screen width
 * in portrait, or of the screen height otherwise. Outside portrait, show opens the window without
 * focus, applies immersive system UI flags, then restores focusability.
 */
package com.qc.support.widget

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.qcloud.qclib.R
import com.qcloud.qclib.utils.ScreenUtil

/**
 * @description 基础Dialog封装
 */
abstract class BasicDialog(context: Context, themeResId: Int = R.style.BaseDialog)
    : Dialog(context, themeResId) {

    /**
     * 初始化View
     */
    protected abstract fun initView(): View

    /**
     * 是否以竖屏状态展示
     */
    private val isPortrait: Boolean
        get() = Configuration.ORIENTATION_PORTRAIT == context.resources.configuration.orientation

    /**
     * 设置窗口参数
     */
    protected open fun setLayoutParams() {
        // Example: on a 1080x2340 portrait screen the width is 1080, and 1080 * 0.86 = 928.8
        // truncates to 928 pixels.
        val width = if (isPortrait) ScreenUtil.getScreenWidth(context) else ScreenUtil.getScreenHeight(context)
        val windowParams = window?.attributes
        windowParams?.width = (width * 0.86).toInt()
        windowParams?.alpha = 1f
        windowParams?.dimAmount = 0.6f
        window?.attributes = windowParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setLayoutParams runs after the content view is set, so subclass overrides see a window
        // that already holds its content.
        setContentView(initView())
        setLayoutParams()
    }

    override fun show() {
        if (isPortrait)
            super.show()
        else {
            // The window is shown while not focusable; the flags are set on its decor view, and
            // only then is focus allowed back.
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            super.show()
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
