/*
 * Draws a vertical list as rows of itemHeight pixels, with the row at offset / itemHeight centered
 * between two lines. Dragging changes offset directly. A fast release starts a Scroller fling that
 * computeScroll copies into offset. snap then eases to the nearest row, folds offset back to that
 * row's index and reports the row if it changed. setItems and setSelectedIndex jump without a
 * callback. In cycle mode offset may leave the list range and indexOf wraps it; otherwise limit
 * clamps it.
 */
package com.qcloud.qclib.widget.customview.wheelview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.Scroller
import androidx.core.content.ContextCompat
import com.qcloud.qclib.R
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * 滚轮：上下拖动或甩动选择一项，停下时对齐到最近的一项并回调选中位置。
 * 默认可循环（最后一项之后接第一项），setCycleDisable(true) 后不循环。
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Rows shown at once; onMeasure makes the view five row heights tall.
     */
    private val visibleCount = 5
    private val items = ArrayList<String>()
    private var selectedIndex = 0
    private var isCycle = true
    private var useWeight = false
    private var listener: OnItemSelectListener? = null

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.wheel_view_line)
        strokeWidth = resources.displayMetrics.density
    }
    private val selectColor = ContextCompat.getColor(context, R.color.wheel_view_text_select)
    private val normalColor = ContextCompat.getColor(context, R.color.wheel_view_text_normal)
    /**
     * Row height in pixels, 2.2 times the text size; all offset maths is in multiples of it.
     */
    private var itemHeight = 0f

    /** 滚动的总距离，offset / itemHeight 即当前位置（循环时可超出范围） */
    private var offset = 0f
    private var lastY = 0f
    private val scroller = Scroller(context)
    private var velocityTracker: VelocityTracker? = null

    init {
        setTextSize(16f)
    }

    /**
     * 文字大小，sp
     */
    fun setTextSize(size: Float) {
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        itemHeight = textPaint.textSize * 2.2f
        // Recomputed because the row height changed, so the selected row stays centered.
        offset = selectedIndex * itemHeight
        requestLayout()
        invalidate()
    }

    /**
     * 在按权重分宽度的 LinearLayout 中使用：宽度取父布局给的大小，不按文字计算
     */
    fun setUseWeight(useWeight: Boolean) {
        this.useWeight = useWeight
        requestLayout()
    }

    fun setCycleDisable(disable: Boolean) {
        isCycle = !disable
    }

    fun setItems(list: List<String>?, index: Int) {
        items.clear()
        if (list != null) items.addAll(list)
        setSelectedIndex(index)
        requestLayout()
    }

    /**
     * 按文字选中，找不到时选第一项
     */
    fun setItems(list: List<String>?, item: String?) {
        // indexOf gives -1 for a missing item, which setSelectedIndex clamps to 0; a null list
        // also ends at 0.
        setItems(list, list?.indexOf(item) ?: 0)
    }

    fun setSelectedIndex(index: Int) {
        // Stops any fling first, otherwise computeScroll would keep overwriting offset.
        scroller.forceFinished(true)
        // For example, 99 with 60 items becomes 59; an empty list gives 0.
        selectedIndex = if (items.isEmpty()) 0 else index.coerceIn(0, items.size - 1)
        offset = selectedIndex * itemHeight
        invalidate()
    }

    fun getSelectedIndex(): Int = selectedIndex

    fun getSelectedItem(): String = if (items.isEmpty()) "" else items[selectedIndex]

    fun setOnItemSelectListener(listener: OnItemSelectListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, itemHeight 70.4 gives 352 plus padding.
        val height = (itemHeight * visibleCount).roundToInt() + paddingTop + paddingBottom
        val width = if (useWeight && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else {
            // Widest item plus one text size of space on each side; an empty list measures only
            // that space.
            val textWidth = items.maxOfOrNull { textPaint.measureText(it) } ?: 0f
            (textWidth + textPaint.textSize * 2).roundToInt() + paddingLeft + paddingRight
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        val centerX = width / 2f
        // 选中框上下两条线
        canvas.drawLine(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2, linePaint)
        canvas.drawLine(0f, centerY + itemHeight / 2, width.toFloat(), centerY + itemHeight / 2, linePaint)
        if (items.isEmpty()) return
        // Floor rather than truncation, so negative offsets in cycle mode work: offset -35 with
        // itemHeight 70 gives base -1 and partial 35.
        val base = floor(offset / itemHeight).toInt()
        // partial is in [0, itemHeight). Offset 175 with itemHeight 70 gives base 2 and partial
        // 35, so item 2 is drawn 35px above center and item 3 is drawn 35px below it.
        val partial = offset - base * itemHeight
        // Three rows on each side, one more than the two visible, so a row sliding in during a
        // partial scroll is still drawn.
        val half = visibleCount / 2 + 1
        // Half of ascent plus descent; subtracting it from y centers the text vertically on its
        // row instead of sitting it on the baseline.
        val textOffset = (textPaint.descent() + textPaint.ascent()) / 2
        for (i in -half..half) {
            val index = indexOf(base + i) ?: continue
            val y = centerY + i * itemHeight - partial
            val distance = abs(y - centerY) / itemHeight
            // Only the row within half a row of the center gets the selected color.
            textPaint.color = if (distance < 0.5f) selectColor else normalColor
            // Fades with distance in rows: 0 gives 255, 2 gives 128 and 3 gives 64.
            textPaint.alpha = (255 * (1f - distance / (half + 1))).roundToInt().coerceIn(0, 255)
            canvas.drawText(items[index], centerX, y - textOffset, textPaint)
        }
    }

    /**
     * 第 position 项对应的下标：循环时取模，不循环时超出范围为 null
     */
    private fun indexOf(position: Int): Int? {
        val size = items.size
        return when {
            // The double modulo keeps negatives in range: position -1 with 10 items gives 9. It
            // needs a non-empty list; onDraw and onTouchEvent return before reaching here when
            // items is empty.
            isCycle -> ((position % size) + size) % size
            position in 0 until size -> position
            else -> null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false with no items leaves the gesture to the parent.
        if (items.isEmpty()) return false
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
        velocityTracker?.addMovement(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                lastY = event.y
                // Keeps a scrolling parent from taking over the vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // A finger moving up makes event.y smaller, so offset grows and later items come
                // into view.
                offset = limit(offset + lastY - event.y)
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.computeCurrentVelocity(1000)
                val velocity = velocityTracker?.yVelocity ?: 0f
                velocityTracker?.recycle()
                velocityTracker = null
                // The threshold is three rows per second, about 211 px/s with itemHeight 70.4;
                // slower releases just snap.
                if (abs(velocity) > itemHeight * 3) {
                    // Cycle mode uses half the Int range so the fling bounds act as unlimited
                    // without overflowing.
                    val minY = if (isCycle) Int.MIN_VALUE / 2 else 0
                    val maxY = if (isCycle) Int.MAX_VALUE / 2 else ((items.size - 1) * itemHeight).toInt()
                    // Velocity is negated because offset grows in the opposite direction to the
                    // finger.
                    scroller.fling(0, offset.toInt(), 0, -velocity.toInt(), 0, 0, minY, maxY)
                    invalidate()
                } else {
                    snap()
                }
            }
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = limit(scroller.currY.toFloat())
            invalidate()
            // When the fling ends, snap may start a short scroll. When that one ends, this calls
            // snap again, which then finds offset aligned and reports the row.
            if (scroller.isFinished) snap()
        }
    }

    private fun limit(value: Float): Float =
        if (isCycle) value else value.coerceIn(0f, (items.size - 1) * itemHeight)

    /**
     * 对齐到最近的一项；已对齐时回调选中位置
     */
    private fun snap() {
        // Nearest row: offset 100 with itemHeight 70 gives 1.43, so position 1 and target 70.
        val position = (offset / itemHeight).roundToInt()
        val target = position * itemHeight
        // If it is off by a pixel or more, it animates for 200ms and returns; computeScroll calls
        // snap again at the end.
        if (abs(target - offset) >= 1f) {
            scroller.startScroll(0, offset.toInt(), 0, (target - offset).roundToInt(), 200)
            invalidate()
            return
        }
        offset = target
        // Out of range only when not cycling; then nothing is reported.
        val index = indexOf(position) ?: return
        // 循环时把滚动距离折回到当前下标，避免越滚越大
        offset = index * itemHeight
        invalidate()
        // The listener fires only on a real change, so a drag that settles back on the same row
        // reports nothing.
        if (index != selectedIndex) {
            selectedIndex = index
            listener?.onSelected(index)
        }
    }

    interface OnItemSelectListener {
        fun onSelected(selectedIndex: Int)
    }
}
