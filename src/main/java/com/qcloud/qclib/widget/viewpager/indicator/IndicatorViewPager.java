/*
 * Ties an Indicator to a ViewPager in both directions: the indicator's select listener turns the
 * pager, and the pager's page callbacks move the indicator's bar and selection. setAdapter hands
 * the same adapter to both sides and watches its data, so the tabs are rebuilt whenever the pages
 * change.
 */
package com.qcloud.qclib.widget.viewpager.indicator;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter;

/**
 * 把标签栏和 ViewPager 连起来：点标签翻到该页，翻页时标签跟着选中
 */
public class IndicatorViewPager {

    private final Indicator mIndicator;
    private final ViewPager mViewPager;
    private final boolean mSmoothScroll;
    private IndicatorFragmentPagerAdapter mAdapter;

    /**
     * Rebuilding the tabs can reset their state, so the pager's current page is selected again,
     * without animation.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mIndicator.notifyTabsChanged();
            mIndicator.setCurrentItem(mViewPager.getCurrentItem(), false);
        }
    };

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this(indicator, viewPager, false);
    }

    /**
     * @param smoothScroll 点标签翻页时是否带滑动动画
     */
    public IndicatorViewPager(Indicator indicator, ViewPager viewPager, boolean smoothScroll) {
        mIndicator = indicator;
        mViewPager = viewPager;
        mSmoothScroll = smoothScroll;
        mIndicator.setOnItemSelectListener((select, preSelect) -> {
            // Skips when the pager is already on that page, which ends the loop started by
            // onPageSelected below.
            if (mViewPager.getCurrentItem() != select) {
                mViewPager.setCurrentItem(select, mSmoothScroll);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the bar its sliding position between tabs.
                mIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrentItem(position, true);
            }
        });
    }

    public IndicatorFragmentPagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        // Unregisters from the previous adapter so its changes no longer rebuild these tabs.
        if (mAdapter != null) {
            mAdapter.getPagerAdapter().unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mIndicator.setTabAdapter(adapter);
        mViewPager.setAdapter(adapter.getPagerAdapter());
        // The observer is registered only after both the tabs and the pager use the new adapter.
        adapter.getPagerAdapter().registerDataSetObserver(mObserver);
    }

    /** 翻到 item 页并选中其标签 */
    public void setCurrentItem(int item, boolean anim) {
        mViewPager.setCurrentItem(item, anim);
        // The pager callback may already have selected this tab; with FixedIndicatorView the
        // repeat call finds the selection unchanged and notifies nothing.
        mIndicator.setCurrentItem(item, anim);
    }
}
