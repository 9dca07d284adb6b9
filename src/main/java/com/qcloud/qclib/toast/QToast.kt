/*
 * Shows short toasts from text or a string resource, cancelling the previous toast first so only
 * the newest one stays on screen. When a ToastConfig has been applied, its gravity is used. If
 * that config also sets a background or a text size, the text is drawn in a padded TextView of its
 * own instead of the system view.
 */
package com.qcloud.qclib.toast

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * 短提示：按 ToastConfig 的位置、背景、字号显示，新提示会顶掉还在显示的旧提示
 */
object QToast {

    /**
     * Set by ToastConfig.apply; while it is null, toasts keep the system look.
     */
    internal var config: ToastConfig? = null

    private var mLastToast: Toast? = null

    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        // A null context or empty text shows nothing and leaves the previous toast showing.
        if (context == null || text.isNullOrEmpty()) {
            return
        }
        mLastToast?.cancel()
        // Uses the application context so the toast does not hold on to the calling activity.
        val toast = Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT)
        config?.let { applyConfig(context, toast, text, it) }
        toast.show()
        mLastToast = toast
    }

    @JvmStatic
    fun show(context: Context?, @StringRes textRes: Int) {
        if (context == null) {
            return
        }
        show(context, context.getText(textRes))
    }

    @Suppress("DEPRECATION")
    @SuppressLint("ShowToast")
    private fun applyConfig(context: Context, toast: Toast, text: CharSequence, config: ToastConfig) {
        if (config.toastBg != 0 || config.textSize > 0) {
            val textView = TextView(context.applicationContext)
            textView.text = text
            // 12 dp in pixels, with 1.5 times that on the sides. Example: density 3 gives 36 px
            // top and bottom and 54 px left and right.
            val padding = (12 * context.resources.displayMetrics.density).toInt()
            textView.setPadding(padding * 3 / 2, padding, padding * 3 / 2, padding)
            if (config.toastBg != 0) {
                textView.setBackgroundResource(config.toastBg)
                // White text is set only together with a custom background.
                textView.setTextColor(0xFFFFFFFF.toInt())
            }
            if (config.textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize)
            }
            toast.view = textView
        }
        // A centred toast gets no vertical offset; any other gravity keeps the toast's default
        // offset.
        val yOffset = if (config.gravity == Gravity.CENTER) 0 else toast.yOffset
        toast.setGravity(config.gravity, 0, yOffset)
    }
}
