/*
 * Draws a pie chart from a list of PieEntry values, giving each slice a marker line and a text
 * label. replaceList swaps the data and invalidates the view. Each onDraw centers the pie bounds
 * in the view, then draws sectors in list order, with each sweep proportional to that value's
 * share of the sum. Labels sit outside the circle at each slice's mid-angle, are nudged away from
 * the previous label's Y, and are truncated to fit the space up to the view edge. The text size is
 * kept in sp, with a pixel copy used for spacing math.
 */
package com.vellario.client.widgets.customview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.vellario.client.R
import com.qcloud.qclib.utils.DensityUtil
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class PieChartView : View {
    private lateinit var mContext: Context
    private lateinit var mTextPaint: TextPaint
    /**
     * Stored in sp, and refreshTextAttrs converts it to pixels for the paint.
     */
    private var mTextSize: Float = 14f
    /**
     * mTextHeight is descent minus ascent and mTextBottom is the font's bottom. Both are refreshed
     * whenever the text size changes and are used to center labels on the marker end.
     */
    private var mTextHeight = 0f
    private var mTextBottom = 0f
    /**
     * Half the pie's diameter in pixels, and assigning it redraws the view.
     */
    var radius = 100f
        set(radius) {
            field = radius
            invalidate()
        }
    private lateinit var mRectF: RectF
    private val mList = ArrayList<PieEntry>()
    /**
     * The length in pixels by which the marker line runs past the circle edge before it bends
     * sideways.
     */
    private var markerLineLength = 40f
    /**
     * These hold the previous label's sine and Y so the next label can be nudged away. They are
     * reset at the start of each draw.
     */
    private var lastSin = -1f
    private var lastY = -1f
    /**
     * Pixel text size used for the collision and truncation math. It stays 1 when no attrs are
     * given, until setTextSize is called.
     */
    private var textSizePx = 1

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    fun getTextSize(): Float {
        return mTextSize
    }

    /**
     * Takes sp and updates the pixel copy and the paint metrics, but does not invalidate, so the
     * new size appears on the next redraw.
     */
    fun setTextSize(textSize: Float) {
        mTextSize = textSize
        textSizePx = DensityUtil.sp2px(mContext, mTextSize)
        refreshTextAttrs()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mContext = context
        // mContext must be set first, because initView reaches refreshTextAttrs, which reads
        // display metrics through it.
        initAttrs(context, attrs, defStyle)
        initView()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.PieChartView, defStyle, 0)
        // Without attrs the TypedArray is only recycled, so radius, mTextSize and textSizePx keep
        // their defaults.
        if (attrs != null) {
            try {
                radius = typedArray.getDimension(
                    R.styleable.PieChartView_pie_radius,
                    radius
                )
                // getDimension returns pixels, so the value is converted back to sp. The default
                // passed in is the current sp size expressed in pixels.
                mTextSize = DensityUtil.px2sp(
                    context, typedArray.getDimension(
                        R.styleable.PieChartView_pie_text_size,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            mTextSize, context.resources.displayMetrics
                        )
                    )
                )
            } finally {
                typedArray.recycle()
            }
            textSizePx = DensityUtil.sp2px(mContext, mTextSize)
        } else {
            typedArray.recycle()
        }
    }

    private fun initView() {
        mRectF = RectF()
        mTextPaint = TextPaint()
        mTextPaint.flags = Paint.ANTI_ALIAS_FLAG
        mTextPaint.textAlign = Paint.Align.LEFT
        refreshTextAttrs()
    }

    private fun refreshTextAttrs() {
        mTextPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            mTextSize, mContext.resources.displayMetrics
        )
        val fontMetrics = mTextPaint.fontMetrics
        mTextHeight = fontMetrics.descent - fontMetrics.ascent
        mTextBottom = fontMetrics.bottom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        initPieChartCircleRectF()
        drawAllSectors(canvas)
    }

    private fun drawAllSectors(canvas: Canvas) {
        // startAngle accumulates raw values, not degrees, and each start is scaled into degrees by
        // total. For values 1 and 3 the total is 4. The first slice starts at 0 and sweeps 90, the
        // second starts at 90 and sweeps 270, and their labels sit at 45 and 225 degrees.
        var startAngle = 0f
        var total = 0f
        lastSin = -1f
        lastY = -1f
        for (entry in mList) {
            total += entry.value
        }
        for (entry in mList) {
            val start = startAngle / total * 360
            startAngle += entry.value
            val sweep = entry.value / total * 360
            // Entries carry color resource ids, which are resolved here against the view's
            // context.
            val mColor = ContextCompat.getColor(mContext, entry.color)
            drawSector(
                canvas, mColor,
                start, sweep
            )
            drawMarkerLineAndText(
                canvas, mColor,
                start + sweep / 2, entry.marker, entry.percent
            )
        }
    }

    private fun initPieChartCircleRectF() {
        // Centers the square bounds in the view. With width 600 and radius 100, left is 200 and
        // right is 400.
        mRectF.left = (width / 2 - radius)
        mRectF.top = (height / 2 - radius)
        mRectF.right = mRectF.left + radius * 2
        mRectF.bottom = mRectF.top + radius * 2
    }

    /**
     * The entries are copied into the view's own list, so later changes to the caller's list do
     * not show until the next call.
     */
    fun replaceList(list: List<PieEntry>) {
        mList.clear()
        mList.addAll(list)
        invalidate()
    }

    private fun drawSector(
        canvas: Canvas, paintColor: Int,
        startAngle: Float, sweepAngle: Float
    ) {
        val paint = Paint()
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.style = Paint.Style.FILL
        paint.color = paintColor
        // Angles run clockwise from the positive x axis because the canvas y axis points down, and
        // useCenter true closes each arc into a wedge.
        canvas.drawArc(mRectF, startAngle, sweepAngle, true, paint)
    }

    private fun drawMarkerLineAndText(
        canvas: Canvas, paintColor: Int,
        rotateAngel: Float, markerText: String, percent: String
    ) {
        val paint = Paint()
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.style = Paint.Style.STROKE
        paint.color = paintColor
        val path = Path()
        path.close()
        // The line starts at the pie center and runs out along the mid-angle to radius plus
        // markerLineLength.
        path.moveTo((width / 2).toFloat(), (height / 2).toFloat())
        val sin = sin(Math.toRadians(rotateAngel.toDouble())).toFloat()
        val toX =
            (width / 2 + (radius + markerLineLength) * cos(Math.toRadians(rotateAngel.toDouble())).toFloat())
        var toY = (height / 2 + (radius + markerLineLength) * sin)
        // 最小相隔 X 就把第二个的Y往下移动
        if (abs(lastY - toY) < textSizePx) {
            // When this label's Y is within textSizePx of the previous one, it is pushed a further
            // textSizePx away from it. With textSizePx 42, lastY 200 and toY 190, toY becomes 148.
            toY = if (lastY > toY) {
                toY - textSizePx
            } else {
                toY + textSizePx
            }
        }
        // The field records Y before the same-sine nudge below, and the local lastY declared later
        // shadows it for the rest of the method.
        lastY = toY
        path.lineTo(toX, toY)
        var lastX = toX + 20
        // Mid-angles strictly between 90 and 270 degrees point into the left half, so the elbow
        // and the text go leftwards.
        if (rotateAngel > 90 && rotateAngel < 270) {
            lastX = toX - 20
        }

        // 不能相同Y轴 将第二个往下移动
        var offset = 0f
        // Only an exact float match with the previous sine triggers this, and the label end then
        // moves down by 10 pixels plus one text height.
        if (sin == lastSin) {
            toY += 10f
            offset = mTextHeight
        }

        val lastY = toY + offset
        lastSin = sin
        path.lineTo(lastX, lastY)
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 5f
        canvas.drawCircle(lastX, lastY, 3f, paint)
        mTextPaint.setColor(paintColor)
        if (rotateAngel > 90 && rotateAngel < 270) {
            // The character budget is the pixels left of the elbow minus room for the percent,
            // divided by textSizePx. With lastX 300, textSizePx 40 and percent "25%", the reserve
            // is (3/2+1)*40 = 80 and max is 5, so a longer marker is cut to five characters.
            var max = ((lastX - ((percent.length / 2 + 1) * textSizePx)) / textSizePx).toInt()
            var text = markerText + "," + percent
            // A zero or negative budget leaves the marker uncut.
            if (max > 0 && markerText.length > max) {
                text = (markerText.substring(0, max) + "," + percent)
            }
            // The text ends 8 pixels left of the elbow, and the Y offset centers the text height
            // on the marker line's end.
            canvas.drawText(
                text,
                lastX - mTextPaint.measureText(text) - 8, lastY + mTextHeight / 2 - mTextBottom,
                mTextPaint
            )
        } else {
            // On the right side the budget uses the space from the elbow to the view's right edge
            // instead.
            val residue = width - lastX
            val max = ((residue - ((percent.length / 2 + 1) * textSizePx)) / textSizePx).toInt()
            var text = markerText + "," + percent
            if (max > 0 && markerText.length > max) {
                text = (markerText.substring(0, max) + "," + percent)
            }
            canvas.drawText(
                text,
                lastX + 8, lastY + mTextHeight / 2 - mTextBottom, mTextPaint
            )
        }
    }


    /**
     * 饼图实体类类
     */
    class PieEntry(
        value: Float,
        color: Int,
        marker: String,
        percent: String
    ) {
        /**
         * One slice: value sets its share of the pie, color is a color resource id, and marker and
         * percent are joined with a comma to form the label.
         */
        val value: Float
        val color: Int
        val marker: String
        val percent: String

        init {
            this.value = value
            this.color = color
            this.marker = marker
            this.percent = percent
        }
    }
}
