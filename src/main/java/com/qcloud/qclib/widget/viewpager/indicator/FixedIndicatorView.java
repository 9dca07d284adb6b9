/*
 * Lays out tabs from a TabAdapter in one row at equal widths and keeps mSelected as the selected
 * tab. Clicks and setCurrentItem change the selection, update each tab's selected state and text
 * color, and notify the item listener. onPageScrolled stores a position and fraction that
 * dispatchDraw uses to slide the ScrollBar between two tabs. notifyTabsChanged rebuilds every tab
 * and has to run again whenever the adapter's count or content changes.
 */
package com.qcloud.qclib.widget.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener;
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar;

/**
 * 等分宽度的标签栏：每个标签一样宽，选中的标签文字变色并在下面画出滑块
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private TabAdapter mAdapter;
    private ScrollBar mScrollBar;
    private OnTransitionTextListener mOnTransitionListener;
    private OnItemSelectedListener mOnItemSelectListener;
    private int mSelected = 0;
    /** 滑动中：滑块从 mScrollPosition 向下一个标签移动了 mScrollOffset */
    private int mScrollPosition = -1;
    private float mScrollOffset = 0f;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public ScrollBar getScrollBar() {
        return mScrollBar;
    }

    public void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    public OnTransitionTextListener getOnTransitionListener() {
        return mOnTransitionListener;
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        mOnTransitionListener = listener;
        // Applies the new colors to the existing tabs right away.
        updateTabsState();
    }

    @Override
    public void setTabAdapter(TabAdapter adapter) {
        mAdapter = adapter;
        notifyTabsChanged();
    }

    @Override
    public void notifyTabsChanged() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // 已有的标签交给 getViewForTab 复用
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View tab = mAdapter.getViewForTab(i, i < old.length ? old[i] : null, this);
            final int position = i;
            tab.setOnClickListener(v -> setCurrentItem(position, true));
            // Width 0 with weight 1 gives every tab the same share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            if (tab instanceof android.widget.TextView) {
                ((android.widget.TextView) tab).setGravity(Gravity.CENTER);
            }
        }
        // Keeps the selection in range when tabs were removed: selected 4 with 3 tabs becomes 2,
        // and no tabs gives 0.
        if (mSelected >= count) {
            mSelected = Math.max(count - 1, 0);
        }
        mScrollPosition = -1;
        updateTabsState();
    }

    /** 选中 item 个标签；选中变了时告诉监听(IndicatorViewPager 据此翻页) */
    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = getChildCount();
        // Out-of-range items are ignored once tabs exist; with no tabs any value is stored.
        if (count > 0 && (item < 0 || item >= count)) {
            return;
        }
        int pre = mSelected;
        mSelected = item;
        mScrollPosition = -1;
        updateTabsState();
        // Fires only on a change. When the listener turns the ViewPager, the pager's page callback
        // calls back here with the same item, and the loop stops.
        if (pre != item && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(item, pre);
        }
    }

    @Override
    public int getCurrentItem() {
        return mSelected;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        mOnItemSelectListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        // positionOffset is the fraction, from 0 to 1, of the way from position to the next tab.
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        invalidate();
    }

    private void updateTabsState() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // The selected state lets state-list backgrounds and colors on the tab react.
            tab.setSelected(i == mSelected);
            if (mOnTransitionListener != null) {
                mOnTransitionListener.onTransition(tab, i == mSelected);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn after the children so it lies above them.
        super.dispatchDraw(canvas);
        if (mScrollBar == null || getChildCount() == 0) {
            return;
        }
        int position = mScrollPosition >= 0 ? mScrollPosition : mSelected;
        if (position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mScrollPosition >= 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            // Interpolates the edges: tab 0 at 0-100, tab 1 at 100-200 and an offset of 0.25 give
            // a bar from 25 to 125. The last tab has no next one, so the bar stays on it.
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        // Rounded back to whole pixels for the ScrollBar.
        mScrollBar.draw(canvas, Math.round(left), tab.getTop(), Math.round(right), tab.getBottom());
    }
}
