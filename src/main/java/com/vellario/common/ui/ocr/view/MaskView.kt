package com.vellario.common.ui.ocr.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 证件取景框：框外半透明遮住，框的位置由 getFrameRect 给出。
 * 遮罩类型 0 不取景（整个视图），其余类型为竖放的证件框（宽:高 = 1:1.58）
 */
class MaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var maskType = 0
    private val maskPaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val framePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    fun setMaskType(type: Int) {
        maskType = type
        invalidate()
    }

    fun getFrameRect(): Rect {
        if (maskType == 0) return Rect(0, 0, width, height)
        var frameWidth = width * 4 / 5
        var frameHeight = (frameWidth * 1.58f).toInt()
        if (frameHeight > height * 4 / 5) {
            frameHeight = height * 4 / 5
            frameWidth = (frameHeight / 1.58f).toInt()
        }
        val left = (width - frameWidth) / 2
        val top = (height - frameHeight) / 2
        return Rect(left, top, left + frameWidth, top + frameHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maskType == 0) return
        val frame = RectF(getFrameRect())
        val outside = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(frame, Path.Direction.CW)
        }
        canvas.drawPath(outside, maskPaint)
        canvas.drawRect(frame, framePaint)
    }
}
