/*
 * Checks that tapping a StarView sets its mark to the star under the finger and reports it to the
 * listener, and that a disabled view ignores taps. The view has no window, so it is measured and
 * laid out by hand. A tap is a down event and an up event at the same time and x.
 */
package com.qcloud.qclib.widget.customview

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * 评分：点到第几颗星就是几分并告诉监听器；不可用时只显示
 */
@RunWith(RobolectricTestRunner::class)
class StarViewTest {

    private fun starView(): StarView {
        val view = StarView(RuntimeEnvironment.getApplication())
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Without layout the width would be 0, and the tap position would fall outside any star.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }

    private fun tap(view: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1f, 0))
    }

    @Test
    fun touchingTheThirdStarRatesThree() {
        val view = starView()
        // Starting from 5 shows that the tap lowered the mark to 3.
        view.mark = 5.0
        var told = 0f
        view.setOnStartChangeListener { told = it }
        // 第三颗星的中间
        tap(view, view.measuredWidth * 0.5f)
        assertEquals(3, view.mark.toInt())
        // The listener receives the new mark as a Float.
        assertEquals(3f, told)
    }

    @Test
    fun disabledViewKeepsItsMark() {
        val view = starView()
        view.setMark(4)
        view.isEnabled = false
        // A tap on the first star would change a mark of 4 if the view took input.
        tap(view, 1f)
        assertEquals(4, view.mark.toInt())
    }
}
