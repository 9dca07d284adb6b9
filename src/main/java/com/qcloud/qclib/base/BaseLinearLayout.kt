/*
 * Base for compound views. From the constructor, the subclass's layout is inflated and added as
 * the only child of a vertical LinearLayout, and then the subclass's setup runs.
 */
package com.qcloud.qclib.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes

/**
 * 自定义控件基类：构造时把 getViewId() 的布局加进来(mView 为该布局的根)，随后调用 initViewAndData()。
 * 两者都在基类构造里调用，此时子类属性的初始值还未赋上。
 */
abstract class BaseLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @JvmField
    protected val mContext: Context = context

    /** 加进来的布局根 */
    protected var mView: View? = null

    /** 整块控件的点击：子类在自己的点击处交给它(设了它就不做自带的处理) */
    @JvmField
    protected var onViewClickListener: OnViewClickListener? = null

    init {
        orientation = VERTICAL
        // Inflating with this as parent but not attached keeps the root's XML layout params, which
        // addView then applies.
        mView = LayoutInflater.from(context).inflate(getViewId(), this, false)
        addView(mView)
        initViewAndData()
    }

    @LayoutRes
    protected abstract fun getViewId(): Int

    protected abstract fun initViewAndData()

    fun setOnViewClickListener(listener: OnViewClickListener?) {
        onViewClickListener = listener
    }

    interface OnViewClickListener {
        fun onViewClick(view: View)
    }
}
