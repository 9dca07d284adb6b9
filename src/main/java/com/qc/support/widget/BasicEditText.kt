/*
 * EditText with an optional underline, drawn as a bottom compound drawable that changes color with
 * focus. It also has an optional clear icon in the end slot, shown only while the field is focused
 * and not empty; releasing a touch on the icon empties the text. XML attributes are read before
 * initView builds the drawables. The view registers itself, through super, as its own focus
 * listener and, when cleanable, as its touch and text listener. Listeners passed to the public
 * setters are stored and forwarded, not registered in its place.
 */
package com.qc.support.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.qc.support.ext.delay
import com.qcloud.qclib.R
import java.util.concurrent.TimeUnit

open class BasicEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr),
    View.OnTouchListener,
    View.OnFocusChangeListener,
    TextWatcher {
    /**
     * Drawables come from the XML compound drawable attributes. initView replaces the bottom one
     * with the underline when withUnderline is set, and the end one with the clear icon when
     * cleanable.
     */
    private var mAttrDrawableStart: Drawable? = null
    private var mAttrDrawableEnd: Drawable? = null
    private var mAttrDrawableTop: Drawable? = null
    private var mAttrDrawableBottom: Drawable? = null
    private var mAttrWithUnderline = false
    /**
     * Cleanable defaults to true and underline to false unless XML says otherwise.
     */
    private var mAttrCleanable = true
    /**
     * Whether the end drawable is currently set. setDrawableEndVisible does nothing when the state
     * would not change.
     */
    private var mAttrClearViewVisible = !text.toString().isBlank()
    /**
     * Caller listeners are held here because the real listener slots hold this view itself.
     */
    private var mFocusChangeListener: View.OnFocusChangeListener? = null
    private var mTouchListener: View.OnTouchListener? = null

    init {
        setupAttributes(attrs)
        initView()
    }

    /**
     * 获取自定义属性
     */
    private fun setupAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasicEditText)
            try {
                mAttrDrawableStart =
                    typedArray.getDrawable(R.styleable.BasicEditText_android_drawableStart)
                mAttrDrawableEnd =
                    typedArray.getDrawable(R.styleable.BasicEditText_android_drawableEnd)
                mAttrDrawableTop =
                    typedArray.getDrawable(R.styleable.BasicEditText_android_drawableTop)
                mAttrDrawableBottom =
                    typedArray.getDrawable(R.styleable.BasicEditText_android_drawableBottom)
                mAttrWithUnderline =
                    typedArray.getBoolean(
                        R.styleable.BasicEditText_withUnderline,
                        mAttrWithUnderline
                    )
                mAttrCleanable =
                    typedArray.getBoolean(R.styleable.BasicEditText_cleanable, mAttrCleanable)
            } finally {
                // recycle sits in finally, so the TypedArray is released even if reading an
                // attribute throws.
                typedArray.recycle()
            }
        }
        // 设置Bounds
        mAttrDrawableStart?.run {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        mAttrDrawableTop?.run {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        mAttrDrawableBottom?.run {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        mAttrDrawableEnd?.run {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // 底部线条
        if (mAttrWithUnderline) {
            mAttrDrawableBottom = GradientDrawable()
            val gradientDrawable = (mAttrDrawableBottom as GradientDrawable)
            gradientDrawable.setColor(ContextCompat.getColor(context, getNormalColor()))
            // The underline's bounds come from this size, 5000 pixels wide and R.dimen.x1 tall,
            // through the minimumWidth and minimumHeight read below.
            gradientDrawable.setSize(5000, resources.getDimensionPixelOffset(R.dimen.x1))
            mAttrDrawableBottom?.setBounds(
                0,
                0,
                mAttrDrawableBottom?.minimumWidth ?: 0, mAttrDrawableBottom?.minimumHeight ?: 0
            )
            mAttrDrawableBottom?.let {
                setCompoundDrawables(mAttrDrawableStart, mAttrDrawableTop, mAttrDrawableEnd, it)
            }
        }
        // 删除图标
        if (mAttrCleanable) {
            // Any XML end drawable is replaced by the clear icon. Its intrinsic size sets its
            // bounds, and onTouch uses the same size for the hit area.
            mAttrDrawableEnd = ContextCompat.getDrawable(context, R.mipmap.sup_ic_001)
            mAttrDrawableEnd?.run { setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight) }
            compoundDrawablePadding = 0
            // Registering through super bypasses the override below, which would otherwise only
            // store this view as the forwarded listener.
            super.setOnTouchListener(this)
            addTextChangedListener(this)
        }
        // Always registered, so the underline color and the clear icon update on every focus
        // change.
        super.setOnFocusChangeListener(this)
        isFocusableInTouchMode = true
        // When cleanable, the end slot starts empty. The clear icon is added only through setDrawableEndVisible.
        mAttrClearViewVisible = !mAttrCleanable
        val drawableEnd = if (mAttrClearViewVisible) mAttrDrawableEnd else null
        setCompoundDrawables(mAttrDrawableStart, mAttrDrawableTop, drawableEnd, mAttrDrawableBottom)
    }

    /**
     * [中专逻辑]删除按钮显示与否
     */
    private fun setDrawableEndVisible(visible: Boolean) {
        // Returns early when not cleanable or when the state is unchanged, so the drawables are
        // reset only on a real change.
        if (!mAttrCleanable || mAttrClearViewVisible == visible) {
            return
        }
        mAttrClearViewVisible = visible
        val drawableRight = if (visible) mAttrDrawableEnd else null
        setCompoundDrawables(mAttrDrawableStart, mAttrDrawableTop, drawableRight, mAttrDrawableBottom)
    }

    /**
     * 点击事件监听
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The caller's touch listener is not notified on this path.
        if (!mAttrCleanable || !isFocused) {
            return super.onTouchEvent(event)
        }
        mAttrDrawableEnd?.apply {
            // 拦截删除按钮事件
            if (event != null && event.x > width - paddingRight - intrinsicWidth && event.x < width &&
                event.y > (height - intrinsicHeight) / 2 && event.y < (height - intrinsicHeight) / 2 + intrinsicHeight
            ) {
                // Every event inside the icon area is consumed, but the text is cleared only on
                // release.
                if (event.action == MotionEvent.ACTION_UP) {
                    setText("")
                }
                return true
            }
        }
        // 其他事件交由具体业务调用处处理
        mTouchListener?.onTouch(v, event)
        return false
    }

    /**
     * 颜色焦点改变
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only a GradientDrawable bottom is recolored; any other bottom drawable is left as it is.
        mAttrDrawableBottom?.apply {
            if (this is GradientDrawable) {
                if (hasFocus) {
                    setColor(ContextCompat.getColor(context, getActivatedColor()))
                } else {
                    setColor(ContextCompat.getColor(context, getNormalColor()))
                }
                // The drawables are set again after the color change, and the end slot keeps its
                // current clear-icon state.
                setCompoundDrawables(
                    mAttrDrawableStart,
                    mAttrDrawableTop,
                    if (mAttrClearViewVisible) mAttrDrawableEnd else null,
                    this
                )
            }
        }
        // Losing focus always hides the clear icon.
        setDrawableEndVisible(hasFocus && text.toString().isNotEmpty())
        mFocusChangeListener?.onFocusChange(v, hasFocus)
        // 光标置于最后一个
        if (hasFocus) {
            // The caret move is deferred through the delay extension; when it runs, the caret goes
            // to the end if there is text.
            this.delay(50, TimeUnit.MICROSECONDS) {
                text.toString().apply {
                    if (isNotEmpty()) setSelection(this.length)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        // After each edit the icon follows the text. For example, deleting the last character
        // hides it.
        setDrawableEndVisible(isFocused && text.toString().isNotEmpty())
    }

    /**
     * Both hooks return color resource IDs and default to black, so the underline looks the same
     * focused or not unless a subclass overrides them.
     */
    protected open fun getActivatedColor(): Int {
        return R.color.black
    }

    protected open fun getNormalColor(): Int {
        return R.color.black
    }

    /**
     * Stores only; onFocusChange forwards to it after its own updates.
     */
    override fun setOnFocusChangeListener(l: View.OnFocusChangeListener?) {
        mFocusChangeListener = l
    }

    override fun setOnTouchListener(l: View.OnTouchListener?) {
        mTouchListener = l
        // When cleanable, this view stays the registered listener and forwards touches outside the
        // icon; otherwise the caller's listener is registered directly.
        if (!mAttrCleanable) super.setOnTouchListener(l)
    }
}
