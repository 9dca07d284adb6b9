/*
 * A pull-to-refresh layout that inflates a fixed wrapper layout into itself when it is built.
 * Callers then inflate their own content into a FrameLayout inside that wrapper, either as a plain
 * View or as a data binding. The frame is looked up lazily, and that lookup only succeeds once
 * init has added the wrapper.
 */
package com.qc.support.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.qcloud.qclib.R
import com.qcloud.qclib.refresh.PullRefreshLayout

class RefreshableLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : PullRefreshLayout(context, attributeSet, defStyleAttr) {

    private val mInflater by lazy { LayoutInflater.from(context) }
    /**
     * The lookup happens on first use, after init has inflated the wrapper that holds this id.
     */
    private val mFrameLayout by lazy { findViewById<FrameLayout>(R.id.spw_v2) }

    init {
        // Passing true for attachToRoot adds the wrapper as a child of this layout straight away.
        mInflater.inflate(R.layout.sup_widget001, this as ViewGroup, true)
    }

    fun initLayout(@LayoutRes layoutRes: Int): View =
            this.mInflater.inflate(layoutRes, mFrameLayout, true)

    /**
     * The caller picks V, and it must match the binding class generated for layoutRes, or the cast
     * fails where the result is used.
     */
    fun <V : ViewDataBinding> initLayoutForDataBinding(@LayoutRes layoutRes: Int): V =
            DataBindingUtil.inflate(mInflater, layoutRes, mFrameLayout, true)

    fun getLayoutInflater(): LayoutInflater = mInflater
}
