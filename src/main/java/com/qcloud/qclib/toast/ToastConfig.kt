/*
 * Holds toast style settings through chained setters, and apply() hands this object to QToast for
 * every toast shown afterward. getInstance returns a new object each time.
 */
package com.qcloud.qclib.toast

import android.view.Gravity
import androidx.annotation.DrawableRes

/**
 * 提示样式设置：链式设好后 apply() 交给 QToast，之后的提示都用它
 */
class ToastConfig private constructor() {

    /**
     * Bottom unless set. A toastBg of 0 and a textSize of 0 both mean the system style is kept.
     */
    internal var gravity: Int = Gravity.BOTTOM
        private set

    @DrawableRes
    internal var toastBg: Int = 0
        private set

    /** 字号(sp)，0 为系统默认 */
    internal var textSize: Float = 0f
        private set

    /** 提示显示的位置，如 Gravity.CENTER */
    fun setShowGravity_2(gravity: Int): ToastConfig = apply { this.gravity = gravity }

    /** 提示的背景 */
    fun setToastBg(@DrawableRes bgRes: Int): ToastConfig = apply { toastBg = bgRes }

    /** 提示文字的字号(sp) */
    fun setTextSize_2(size: Float): ToastConfig = apply { textSize = size }

    fun apply() {
        // Stores a reference to this object, so later setter calls on it also change the toasts
        // shown afterward.
        QToast.config = this
    }

    companion object {
        @JvmStatic
        fun getInstance(): ToastConfig = ToastConfig()
    }
}
