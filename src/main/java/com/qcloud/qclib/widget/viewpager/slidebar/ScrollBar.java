package com.qcloud.qclib.widget.viewpager.slidebar;

import android.graphics.Canvas;

/**
 * 标签栏里标出选中标签的滑块
 */
public interface ScrollBar {

    /** 滑块贴在标签的上边还是下边 */
    enum Gravity {
        TOP, BOTTOM
    }

    Gravity getGravity();

    /**
     * 在选中标签的范围里画出滑块
     *
     * @param left  标签左边
     * @param top   标签上边
     * @param right 标签右边
     * @param bottom 标签下边
     */
    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
