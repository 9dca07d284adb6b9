/*
 * Holds small View helpers: divider spacing for LinearLayoutCompat, margins, ripple backgrounds,
 * keyboard handling and on-demand measuring. shouldHideKeyboard tests whether a touch falls
 * outside an EditText, and hideKeyboard dismisses the soft input for the view's window.
 */
package com.qc.support.ext

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.content.res.ColorStateList
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.LinearLayoutCompat

// 对用于竖直和水平的布局设置分隔线
// orientation = 0为水平
// orientation = 1为竖直
fun <T : LinearLayoutCompat> T.setDivider(interval: Int, showDividers: Int = 2) {
    val linearLayoutCompat: LinearLayoutCompat = this
    val shapeDrawable = GradientDrawable()
    val topPx: Int
    val leftPx: Int
    // A horizontal layout (0) gets a divider interval px wide and 1 px tall. A vertical one (1)
    // gets 1 px wide and interval px tall. For interval=20 in a vertical layout, items are spaced
    // 20 px apart.
    when (linearLayoutCompat.orientation) {
        0 -> {
            topPx = 1
            leftPx = interval
            shapeDrawable.setSize(leftPx, topPx)
        }
        1 -> {
            topPx = interval
            leftPx = 1
            shapeDrawable.setSize(leftPx, topPx)
        }
        else -> {
            topPx = 1
            leftPx = 1
            shapeDrawable.setSize(leftPx, topPx)
        }
    }
    setDividerDrawable(shapeDrawable)
    // The default of 2 is LinearLayoutCompat.SHOW_DIVIDER_MIDDLE, which puts dividers only between
    // children.
    setShowDividers(showDividers)
}

/**
 * 对View设置外边界   集成MarginLayoutParams的会生效 如：
 * LinearLayout.LayoutParams RelativeLayout.LayoutParams
 */
fun <T : View> T.setMargin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    val layout = layoutParams
    if (layout is ViewGroup.MarginLayoutParams) {
        layout.setMargins(left, top, right, bottom)
    }
    // Setting layoutParams again requests a new layout so the margins take effect. Params that are
    // not MarginLayoutParams are set back unchanged.
    layoutParams = layout
}

/**
 * 设置水波纹效果
 * @param contentDrawable  内容的背景
 * @param maskDrawable 绘制的遮罩水波纹
 */
fun View.setRipple(
    contentDrawable: Drawable,
    maskDrawable: ShapeDrawable? = null,
    colorNormal: Int = Color.parseColor("#00000000"),
    colorPressed: Int = Color.parseColor("#1A000000")
) {
    // 设置水波纹颜色
    val colorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_activated),
            intArrayOf()
        ), intArrayOf(
            colorPressed, colorPressed, colorPressed, colorNormal
        )
    )
    // ColorStateList takes the first matching state, so pressed, focused and activated use
    // colorPressed, and the empty last entry gives colorNormal for all other states.
    background = RippleDrawable(colorStateList, contentDrawable, maskDrawable)
}

/**
 * 判断点击时是否隐藏键盘
 * 采用输入框的左上右下坐标判断
 */
fun View.shouldHideKeyboard(motionEvent: MotionEvent): Boolean {
    if (this is EditText) {
        val location2 = IntArray(2)
        // Bounds are the edit text's position in window coordinates, and the comparison is strict,
        // so a touch on an edge counts as outside.
        getLocationInWindow(location2)
        val x2 = location2[0]
        val y2 = location2[1]
        val x3 = x2 + width
        val y3 = y2 + height
        // For an EditText at (10,100) sized 200x50, a touch at (50,120) is inside and gives false,
        // while one at (50,200) is outside and gives true.
        return !(motionEvent.x > x2 && motionEvent.x < x3 && motionEvent.y > y2 && motionEvent.y < y3)
    }
    // Views other than EditText always give false.
    return false
}


fun View.hideKeyboard() {
    // 隐藏键盘
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (imm.isActive) {
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}



/**
 * 获取View的宽度
 */
val <T : View> T.w: Int
    get() {
        // Height spec 0 equals UNSPECIFIED with size 0, so both axes are unconstrained and the
        // view reports its desired width. Each read measures again.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0)
        return measuredWidth
    }

/**
 * 获取View的高度
 */
val <T : View> T.h: Int
    get() {
        measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return measuredHeight
    }
