/*
 * Clears the image when the view leaves the window, before the superclass handles detachment, so a
 * reused view starts empty.
 */
package com.vellario.chat.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 列表里复用的图片视图：离开窗口时放下图片，复用时不会先显示上一项的缩略图
 */
class RecyclingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    override fun onDetachedFromWindow() {
        setImageDrawable(null)
        super.onDetachedFromWindow()
    }
}
