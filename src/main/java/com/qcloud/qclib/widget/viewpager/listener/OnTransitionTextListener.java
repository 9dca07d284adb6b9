/*
 * Colors the first TextView found in a tab with one of two colors, depending on whether the tab is
 * selected. FixedIndicatorView calls onTransition for every tab each time the selection or the tab
 * list changes.
 */
package com.qcloud.qclib.widget.viewpager.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 标签文字颜色：选中的用 selectColor，其余用 unSelectColor
 */
public class OnTransitionTextListener {

    private int mSelectColor;
    private int mUnSelectColor;

    /**
     * Returns this so it can be chained when passed to setOnTransitionListener; both colors stay 0
     * until it is called.
     */
    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        mSelectColor = selectColor;
        mUnSelectColor = unSelectColor;
        return this;
    }

    /** 按选中与否给标签里的文字上色 */
    public void onTransition(View tab, boolean selected) {
        TextView textView = findTextView(tab);
        // Tabs without any TextView are left alone.
        if (textView != null) {
            textView.setTextColor(selected ? mSelectColor : mUnSelectColor);
        }
    }

    /**
     * Depth-first: returns the view itself if it is a TextView, otherwise the first TextView among
     * its children in child order, or null.
     */
    private TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
