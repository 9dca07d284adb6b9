package com.vellario.common.ui.ocr.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * OCR 拍照、裁剪与确认的栏：竖屏时上下排列，横屏时左右排列（setOrientation）
 */
class OCRCameraLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        const val ORIENTATION_PORTRAIT = VERTICAL
        const val ORIENTATION_HORIZONTAL = HORIZONTAL
    }
}
