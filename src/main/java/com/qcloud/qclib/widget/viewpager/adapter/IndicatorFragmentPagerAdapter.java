/*
 * Lets one subclass supply both tabs, through the TabAdapter methods, and pages, through
 * getFragmentForPage. The constructor wraps them in a FragmentPagerAdapter whose count and items
 * forward to the subclass, and which remembers the page the ViewPager makes primary.
 * getPagerAdapter goes to the ViewPager. notifyDataSetChanged reaches its observers, such as the
 * one IndicatorViewPager registers to rebuild the tabs.
 */
package com.qcloud.qclib.widget.viewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.qcloud.qclib.widget.viewpager.indicator.Indicator;

/**
 * 标签加页面的适配器：getViewForTab 给出标签，getFragmentForPage 给出页面(每页只取一次)
 */
public abstract class IndicatorFragmentPagerAdapter implements Indicator.TabAdapter {

    private final PagerAdapter mPagerAdapter;
    /**
     * Null until the ViewPager first sets a primary page.
     */
    private Fragment mCurrentFragment;

    @SuppressWarnings("deprecation")
    public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
        mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment for the position is
                // already attached to the manager.
                return getFragmentForPage(position);
            }

            @Override
            public int getCount() {
                return IndicatorFragmentPagerAdapter.this.getCount();
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
                // Called by the ViewPager with the page now shown; the cast holds because getItem
                // only returns fragments.
                mCurrentFragment = (Fragment) object;
            }
        };
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract View getViewForTab(int position, View convertView, ViewGroup container);

    public abstract Fragment getFragmentForPage(int position);

    /** 当前显示的页面 */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /** 页面的 PagerAdapter，交给 ViewPager */
    public PagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    /** 数据变了：刷新页面和标签 */
    public void notifyDataSetChanged() {
        mPagerAdapter.notifyDataSetChanged();
    }
}
