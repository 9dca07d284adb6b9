/*
 * Draws five stars as paths, first in the normal colour, then overlaid in the select colour
 * clipped to the filled width. A mark of 2.5 lights two stars and the left half of the third.
 * Touch maps the x position to a whole count from 1 to 5 and reports changes. Setting mark clamps
 * the value to 0 to 5 and redraws; the value reads back as a Double.
 */
package com.qcloud.qclib.widget.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.qcloud.qclib.R
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 星级评分：一排 5 颗星，按下或滑动到第几颗即评几分（整颗），mark 可读可设（可设小数，按比例点亮）。
 * 不可用（enabled=false）时只显示不响应触摸。
 */
class StarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val starCount = 5
    private val starSize = resources.getDimensionPixelSize(R.dimen.star_view_size)
    private val starSpace = resources.getDimensionPixelSize(R.dimen.star_view_space)
    private val selectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.star_view_select)
    }
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.star_view_normal)
    }
    private val starPath = Path()

    private var mMark: Float = 0f
    private var listener: OnStarChangeListener? = null

    /**
     * 分数，0 到 5；可用 Int 或 Double 赋值
     */
    var mark: Number
        get() = mMark.toDouble()
        /**
         * The JVM setter is renamed updateMark so it does not clash with the setMark(Number)
         * function below.
         */
        @JvmName("updateMark")
        set(value) {
            // Example: 7 becomes 5, and -1 becomes 0.
            mMark = value.toFloat().coerceIn(0f, starCount.toFloat())
            invalidate()
        }

    fun setMark(mark: Number) {
        this.mark = mark
    }

    fun setOnStartChangeListener(listener: OnStarChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The desired size is five stars and four gaps plus padding. resolveSize then applies the
        // parent's constraints.
        val width = paddingLeft + paddingRight + starSize * starCount + starSpace * (starCount - 1)
        val height = paddingTop + paddingBottom + starSize
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop.toFloat()
        for (i in 0 until starCount) {
            val left = (paddingLeft + i * (starSize + starSpace)).toFloat()
            buildStar(left, top)
            canvas.drawPath(starPath, normalPaint)
            // 点亮部分：整颗或按小数裁出一部分
            val fill = min(1f, mMark - i)
            // fill is zero or negative for stars past the mark, and those get no overlay. Example:
            // with a mark of 2.5, i = 2 gives a fill of 0.5, so the lit star is clipped to its
            // left half.
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left, top, left + starSize * fill, top + starSize)
                canvas.drawPath(starPath, selectPaint)
                canvas.restore()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Stops the parent from intercepting the gesture while the finger is down, and
                // allows interception again on ACTION_UP.
                parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                val x = event.x - paddingLeft
                // Each star plus the gap after it is one slot, and x inside slot k (counting from
                // 0) gives k + 1. Touches left of the first star still give 1. With size 40 and
                // space 10, x = 95 gives ceil(1.9) = 2.
                val newMark = ceil(x / (starSize + starSpace)).coerceIn(1f, starCount.toFloat())
                // The listener fires only when the whole-star value changes.
                if (newMark != mMark) {
                    mMark = newMark
                    invalidate()
                    listener?.onStarChange(mMark)
                }
            }
        }
        // Consumes every event while enabled, so the later MOVE and UP events arrive here.
        return true
    }

    /**
     * 以 (left, top) 为左上角、边长 starSize 的五角星
     */
    private fun buildStar(left: Float, top: Float) {
        starPath.reset()
        val radius = starSize / 2f
        val inner = radius * 0.4f
        val cx = left + radius
        val cy = top + radius
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) radius else inner
            // The ten vertices alternate between the outer and inner radius every 36 degrees,
            // starting at -90 degrees, so the first point is straight up.
            val angle = Math.toRadians((i * 36 - 90).toDouble())
            val px = cx + (r * cos(angle)).toFloat()
            val py = cy + (r * sin(angle)).toFloat()
            if (i == 0) starPath.moveTo(px, py) else starPath.lineTo(px, py)
        }
        starPath.close()
    }

    fun interface OnStarChangeListener {
        fun onStarChange(mark: Float)
    }
}
