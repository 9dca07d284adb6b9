/*
 * Base for popups. The constructor inflates the subclass's layout as content, makes it wrap its
 * content, applies the subclass's animation style and outside-touch dismissal, then calls initPop.
 * setPopWindowBgAlpha dims the window behind the popup through the host Activity.
 */
package com.qcloud.qclib.base

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

/**
 * 弹窗基类：构造时加载 getViewId() 的布局(mView)，用 getAnimId() 的动画样式，点外面可关闭，
 * 然后调用 initPop()。弹窗里的点击可交给 onPopWindowViewClick。
 */
abstract class BasePopupWindow(context: Context) : PopupWindow(context) {

    protected val mContext: Context = context

    /** 弹窗的内容布局 */
    protected var mView: View? = null

    @JvmField
    var onPopWindowViewClick: OnPopWindowViewClick? = null

    init {
        // Inflated with no parent, so the root's own layout size is not applied; the popup size
        // set below governs.
        mView = LayoutInflater.from(context).inflate(getViewId(), null)
        contentView = mView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable plus outside-touchable lets a touch outside close the popup.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        animationStyle = getAnimId()
        initPop()
    }

    @LayoutRes
    protected abstract fun getViewId(): Int

    @StyleRes
    protected abstract fun getAnimId(): Int

    /** 子类在这里找控件、设监听(基类构造里调用) */
    protected open fun initPop() {
    }

    fun setOnPopWindowViewClick(listener: OnPopWindowViewClick?) {
        onPopWindowViewClick = listener
    }

    /**
     * 设置弹窗后面窗口的透明度(1 为不透明)，需以 Activity 创建
     */
    fun setPopWindowBgAlpha(alpha: Float) {
        // Does nothing for a non-Activity context. The alpha stays on the window until it is set
        // again, e.g. back to 1 after 0.5 dimmed it.
        val activity = mContext as? Activity ?: return
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }

    interface OnPopWindowViewClick {
        fun onViewClick(view: View)
    }
}
