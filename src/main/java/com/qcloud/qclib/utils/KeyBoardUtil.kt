/*
 * Hides the soft keyboard through the input method service and infers whether the keyboard is open
 * from the decor view's visible window frame.
 */
package com.qcloud.qclib.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘工具
 */
object KeyBoardUtil {

    /**
     * 收起 view 所在窗口的软键盘
     */
    @JvmStatic
    fun hideKeybord(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 软键盘是否弹出：窗口可见区域比根布局矮出四分之一以上即为弹出
     */
    @JvmStatic
    fun isKeyBoardShow(activity: Activity): Boolean {
        val rootView = activity.window.decorView
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val height = rootView.height
        // Example: a height of 2000 with a visible bottom of 1400 gives 600, which is more than
        // 500, so the keyboard counts as shown. A zero height, before layout, returns false.
        return height > 0 && height - rect.bottom > height / 4
    }
}
