/*
 * Draws a drawable as the tab bar's slider inside the tab box it is given, centered horizontally
 * and placed on the top or bottom edge according to gravity.
 */
package com.qcloud.qclib.widget.viewpager.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * 用一张图做滑块：有固有宽度时按其宽度居中，否则与标签同宽；高度取固有高度，没有时为 2dp
 */
public class DrawableBar implements ScrollBar {

    private final Drawable mDrawable;
    private final Gravity mGravity;
    private final int mDefaultHeight;

    public DrawableBar(Context context, @DrawableRes int drawableRes, Gravity gravity) {
        mDrawable = ContextCompat.getDrawable(context, drawableRes);
        mGravity = gravity;
        // 2dp in pixels, such as 6 at density 3; used when the drawable reports no height.
        mDefaultHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public Gravity getGravity() {
        return mGravity;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        // When there is no drawable for the resource, nothing is drawn.
        if (mDrawable == null) {
            return;
        }
        int tabWidth = right - left;
        // The intrinsic width is capped at the tab width; drawables that report -1, such as plain
        // colors, span the whole tab.
        int width = mDrawable.getIntrinsicWidth() > 0 ? Math.min(mDrawable.getIntrinsicWidth(), tabWidth) : tabWidth;
        int height = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : mDefaultHeight;
        // Centers the bar: a tab 100 wide and a drawable 40 wide give barLeft = left + 30.
        int barLeft = left + (tabWidth - width) / 2;
        // Any gravity other than TOP puts the bar on the bottom edge.
        int barTop = mGravity == Gravity.TOP ? top : bottom - height;
        mDrawable.setBounds(barLeft, barTop, barLeft + width, barTop + height);
        mDrawable.draw(canvas);
    }
}
