/*
 * A horizontal tab bar built from a list of items. addItem and setFirstSelectedPosition only
 * record data. initialise() inflates one equal-width tab per item and selects the starting tab
 * without calling the listener. Clicks go through selectTab, which restyles the tabs and reports
 * the change. mItems and mTabs share indices, so items added after initialise() get no tab until
 * it runs again.
 */
package com.qcloud.qclib.widget.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qcloud.qclib.R

/**
 * 底部导航栏：addItem 加项，initialise() 建出各项并选中起始项(不回调)；
 * 点某项或 selectTab 切换选中，选中项显示选中图标和选中色标题。各项等宽，标题总显示。
 */
class BottomNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mItems = ArrayList<BottomNavigationItem>()
    private val mTabs = ArrayList<View>()
    private var mFirstSelectedPosition = 0
    /**
     * -1 means nothing is selected yet, so the first reported selection calls no onTabUnselected.
     */
    private var mSelectedPosition = -1
    private var mListener: OnTabSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    /** 只有固定模式(各项等宽、总显示标题)，传入的模式不改变外观 */
    fun setMode(@Suppress("UNUSED_PARAMETER") mode: Int): BottomNavigationBar = this

    /** 只有静态背景，传入的样式不改变外观 */
    fun setBackgroundStyle(@Suppress("UNUSED_PARAMETER") style: Int): BottomNavigationBar = this

    fun setTabSelectedListener(listener: OnTabSelectedListener?): BottomNavigationBar {
        mListener = listener
        return this
    }

    fun addItem(item: BottomNavigationItem): BottomNavigationBar {
        mItems.add(item)
        return this
    }

    fun setFirstSelectedPosition(position: Int): BottomNavigationBar {
        mFirstSelectedPosition = position
        return this
    }

    /** 建出各项并选中起始项 */
    fun initialise() {
        // Rebuilding starts from no views and no selection, so calling initialise() twice leaves
        // no duplicate tabs.
        removeAllViews()
        mTabs.clear()
        mSelectedPosition = -1
        val inflater = LayoutInflater.from(context)
        mItems.forEachIndexed { position, item ->
            val tab = inflater.inflate(R.layout.qc_item_bottom_navigation, this, false)
            tab.findViewById<TextView>(R.id.tv_tab_title).setText(item.titleRes)
            // Each tab captures its own position, so a click selects that index and calls the
            // listener.
            tab.setOnClickListener { selectTab(position, true) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            mTabs.add(tab)
        }
        if (mItems.isNotEmpty()) {
            // An out-of-range start position is clamped: 7 with 4 items selects index 3, and -2
            // selects index 0.
            selectTab(mFirstSelectedPosition.coerceIn(0, mItems.size - 1), false)
        }
    }

    /** 去掉所有项 */
    fun clearAll() {
        removeAllViews()
        mItems.clear()
        mTabs.clear()
        // Resets the start position as well, so a later initialise() starts at the first item
        // unless it is set again.
        mFirstSelectedPosition = 0
        mSelectedPosition = -1
    }

    /**
     * 选中 position 项；callListener 为 true 时回调监听(再点已选中的项回调 onTabReselected)
     */
    @JvmOverloads
    fun selectTab(position: Int, callListener: Boolean = true) {
        // Positions with no tab are ignored, including every position before initialise().
        if (position !in mTabs.indices) {
            return
        }
        val old = mSelectedPosition
        mSelectedPosition = position
        mTabs.forEachIndexed { index, tab -> showTab(tab, mItems[index], index == position) }
        if (!callListener) {
            return
        }
        // Example: with tab 0 selected, tapping 2 calls onTabUnselected(0) and then
        // onTabSelected(2). Tapping 2 again calls onTabReselected(2).
        if (old == position) {
            mListener?.onTabReselected(position)
        } else {
            if (old >= 0) {
                mListener?.onTabUnselected(old)
            }
            mListener?.onTabSelected(position)
        }
    }

    private fun showTab(tab: View, item: BottomNavigationItem, selected: Boolean) {
        tab.isSelected = selected
        // An item with no inactive icon (0) shows its active icon in both states.
        val icon = if (selected || item.inactiveIconRes == 0) item.activeIconRes else item.inactiveIconRes
        tab.findViewById<ImageView>(R.id.iv_tab_icon).setImageResource(icon)
        val color = if (selected) R.color.qc_bottom_bar_active else R.color.qc_bottom_bar_inactive
        tab.findViewById<TextView>(R.id.tv_tab_title).setTextColor(ContextCompat.getColor(context, color))
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int)

        fun onTabUnselected(position: Int)

        fun onTabReselected(position: Int)
    }
}
