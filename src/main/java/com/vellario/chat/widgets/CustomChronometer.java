/*
 * A Chronometer that always hands the parent class a visible state on window visibility changes,
 * so its display keeps refreshing.
 */
package com.vellario.chat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 重构 Chronometer 组件的类
 */
public class CustomChronometer extends Chronometer {

    /**
     * The constructors forward unchanged, so the view can be built in code or inflated from layout
     * XML.
     */
    public CustomChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomChronometer(Context context) {
        super(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // 始终按可见（0）处理，使计时持续刷新
        super.onWindowVisibilityChanged(0);
    }

}
