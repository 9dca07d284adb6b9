/*
 * Button-like layout that inflates R.layout.sup_widget_color_button into itself and finds a text
 * view, card view and frame layout by id. The XML text, text size and corner radius are read
 * first, then applied to those children, with the text always white. The frame layout's background
 * comes from subclass hooks: a drawable if one is given, otherwise a color resource. Accessors
 * expose the three children for further styling.
 */
package com.qc.support.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qcloud.qclib.R

open class ColorButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    protected var mView: View? = null
    private var mTextView: AppCompatTextView? = null
    private var mCardView: CardView? = null
    private var mFrameLayout: FrameLayout? = null
    private var mAttrText: String? = null
    /**
     * A zero text size or corner radius means the attribute was not set.
     */
    private var mAttrTextSize = 0f
    private var mAttrCornerRadius = 0f
    private var mEnable = true

    init {
        setupAttributes(attrs)
        initView()
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorButton)
            try {
                mAttrText = typedArray.getString(R.styleable.ColorButton_android_text)
                mAttrTextSize =
                    typedArray.getDimension(R.styleable.ColorButton_android_textSize, mAttrTextSize)
                mAttrCornerRadius =
                    typedArray.getDimension(R.styleable.ColorButton_cornerRadius, mAttrCornerRadius)
            } finally {
                typedArray.recycle()
            }
        }
    }

    private fun initView() {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the newly added children.
        mView = LayoutInflater.from(context).inflate(R.layout.sup_widget_color_button, this, true)
        mTextView = mView?.findViewById(R.id.text_view)
        mTextView?.run {
            setTextColor(Color.WHITE)
            mAttrText?.apply { text = this }
            if (mAttrTextSize > 0) {
                // Pixel units are used because getDimension already converted the XML value to
                // pixels.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mAttrTextSize)
            }
        }
        // 整体按钮圆角
        mCardView = mView?.findViewById(R.id.card_view)
        // A radius that is not positive becomes 0.
        mCardView?.radius = (if (mAttrCornerRadius > 0) mAttrCornerRadius else 0.toFloat())
        mFrameLayout = mView?.findViewById(R.id.frame_layout)
        mFrameLayout?.run {
            // The drawable hook takes priority; the color hook is used only when it returns null.
            getBackgroundDrawable()?.apply {
                background = this
            } ?: run { setBackgroundColor(ContextCompat.getColor(context, getBackgroundColor())) }
        }
    }

    /**
     * Returns a color resource ID, not a color value; it is resolved with ContextCompat.getColor.
     */
    protected open fun getBackgroundColor(): Int {
        return R.color.black
    }


    protected open fun getBackgroundDrawable(): Drawable? {
        return null
    }

    /**
     * 文字显示
     */
    fun getTextView(): AppCompatTextView? {
        return mTextView
    }

    /**
     * 整体按钮显示
     */
    fun getCardView(): CardView? {
        return mCardView
    }

    /**
     * 背景显示
     */
    fun getFrameLayout(): FrameLayout? {
        return mFrameLayout
    }

    /**
     * 设定是否可用
     */
    open fun setEnable(enable: Boolean) {
        if (mEnable == enable) {
            return
        }
        mEnable = enable
    }
}
