/*
 * Base for fixed-layout dialogs: the constructor inflates the subclass layout from getViewId(),
 * sizes the window to seven eighths of the screen width with wrapped height and centre gravity,
 * clears the window background and the platform title divider, blocks outside-touch dismissal,
 * then calls initDialog() as its last step.
 */
package com.qcloud.qclib.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.qcloud.qclib.utils.ScreenUtil

abstract class CommonDialog(protected val mContext: Context) : Dialog(mContext) {
    var onDialogBtnClickListener: OnDialogBtnClickListener? = null
        /**
         * Renamed on the JVM because the default setter name would clash with the
         * setOnDialogBtnClickListener function below.
         */
        @JvmName("assignOnDialogBtnClickListener") set

    fun setOnDialogBtnClickListener(listener: OnDialogBtnClickListener?) {
        onDialogBtnClickListener = listener
    }

    abstract fun getViewId(): Int

    interface OnDialogBtnClickListener {
        fun onBtnClick(view:View)
    }

    init {
        // getViewId() is called here, inside the base constructor, before subclass property
        // initializers run, so an override must return its layout id directly, not a stored field.
        setContentView(getViewId())
        val dialogWindow = window
        if (dialogWindow != null) {
            val lp: WindowManager.LayoutParams? = dialogWindow.attributes
            if (lp != null) {
                // Integer math, so a 1080-pixel-wide screen gives 1080 * 7 / 8 = 945.
                lp.width = ScreenUtil.getScreenWidth(mContext) * 7 / 8
            }
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            if (lp != null) {
                lp.gravity = Gravity.CENTER
            }
            dialogWindow.attributes = lp
            // A colour of 0 is fully transparent, so only the layout's own background is drawn.
            dialogWindow.setBackgroundDrawable(ColorDrawable(0))
        }
        try {
            val dividerID = context.resources.getIdentifier("android:id/titleDivider", null, null)
            val divider = findViewById<View>(dividerID)
            divider?.setBackgroundColor(Color.TRANSPARENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setCanceledOnTouchOutside(false)
        // Runs after the content view is set, so view lookups work, but still before subclass
        // property initializers.
        initDialog()
    }

    abstract fun initDialog()
}
