/*
 * Defines the tab bar that IndicatorViewPager drives. Tabs come from a TabAdapter, selection
 * changes go out through OnItemSelectedListener, and page scroll progress comes in through
 * onPageScrolled.
 */
package com.qcloud.qclib.widget.viewpager.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * 标签栏
 */
public interface Indicator {

    /** 标签的来源 */
    interface TabAdapter {
        int getCount();

        /**
         * convertView is an earlier tab at this position, or null, and may be reused as the
         * result.
         */
        View getViewForTab(int position, View convertView, ViewGroup container);
    }

    /** 点了某个标签 */
    interface OnItemSelectedListener {
        /**
         * select is the new tab and preSelect the one before it.
         */
        void onItemSelected(int select, int preSelect);
    }

    /** 设置标签来源并建出标签 */
    void setTabAdapter(TabAdapter adapter);

    /** 标签数或内容变了，重建标签 */
    void notifyTabsChanged();

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    void setOnItemSelectListener(OnItemSelectedListener listener);

    /** 页面滑动中，滑块随之移动 */
    void onPageScrolled(int position, float positionOffset);
}
