/*
 * Shows a popup at the bottom of an Activity's window, or of a Fragment's host activity's window.
 */
package com.qc.support.ext

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import androidx.fragment.app.Fragment

// ---------------------------------- 弹窗：底部弹出 ---------------------------------------------

/**
 * activity 中底部弹出
 */
fun <T : PopupWindow> T.popupFromBottom(any: Any) {
    val dv: ViewGroup?
    if (any is Activity) {
        dv = any.findViewById<View>(Window.ID_ANDROID_CONTENT) as? ViewGroup
    } else if (any is Fragment) {
        dv = any.activity?.findViewById<View>(Window.ID_ANDROID_CONTENT) as? ViewGroup
    } else {
        // Any other argument shows nothing.
        return
    }
    // Anchors on the content frame's first child; a detached fragment or an empty frame shows
    // nothing.
    dv?.getChildAt(0)?.let {
        showAtLocation(it, Gravity.BOTTOM, 0, 0) //设置layout在PopupWindow中显示的位置
    }
}
