/*
 * Wraps one content child in a FrameLayout that can swap it for an empty, error or loading view.
 * State views are inflated lazily from layout resource ids and cached in mLayouts together with
 * the content view. show() hides every cached view and reveals one. Styling comes from XML
 * attributes read in init. The setters store new values and patch a state view only if it is
 * already inflated, so values set earlier are applied by layout() at inflation. After XML
 * inflation, onFinishInflate() keeps the first child as content and starts on the empty view.
 */
package com.qcloud.qclib.widget.customview

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt

import com.qcloud.qclib.R
import com.qcloud.qclib.utils.ColorUtil

/**
 *  "空布局"类(包含3种状态：空、错误、加载)
 */
@Suppress("unused")
open class EmptyLayout @JvmOverloads
/**
 * mContext is kept for inflation and for the string lookups in the setters.
 */
constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(mContext, attrs, defStyleAttr) {

    // Recomputed by every show() call and true only while the content view is the visible one.
    private var isDisplayingContent = false
    // Set by showLoading() and cleared by the other show methods; it stops showLoading() from
    // restarting the animation and gates refreshLoading().
    private var isShowLoading = false

    // Both are captured when the loading layout is inflated and stay null until then, so
    // refreshLoading() and the animation calls do nothing before the first showLoading().
    private var mLoadingAnim: AnimationDrawable? = null
    private var mTvLoading: TextView? = null

    private var mRetryListener: OnClickListener? = null
    // Reads mRetryListener at click time, so a listener set through setRetryListener() after the
    // error layout was inflated still receives retry clicks.
    private var mRetryButtonClickListener = OnClickListener { v ->
        if (mRetryListener != null) {
            mRetryListener!!.onClick(v)
        }
    }
    // Each is invoked with its freshly inflated view, or at once if that view already exists when
    // the listener is set.
    private var mOnEmptyRetryListener: OnRetryListener? = null
    private var mOnErrorRetryListener: OnRetryListener? = null

    // 各状态布局的ID
    private var mEmptyResId = -1
    private var mErrorResId = -1
    private var mLoadingResId = -1
    // The state ids get library defaults in init; the content id stays -1 until a child is adopted
    // in onFinishInflate().
    private var mContentId = -1

    // Keys are layout resource ids for state views and the view id for the content view; every
    // inflated state view stored here is also added as a child.
    private val mLayouts = HashMap<Int, View>()

    private var mInflater = LayoutInflater.from(mContext)


    /* 通用属性 */
    private var mEmptyImage: Int = 0
    private var mEmptyText: CharSequence? = null
    private var mErrorImage: Int = 0
    private var mErrorText: CharSequence? = null
    private var mRetryText: CharSequence? = null
    private var mLoadingText: CharSequence? = null
    @ColorInt private var mTextColor: Int = 0
    private var mTextSize: Int = 0
    @ColorInt private var mButtonTextColor: Int = 0
    private var mButtonTextSize: Int = 0
    private var mButtonBackground: Int = 0
    // Null or negative means no minimum height is forced; init stores -1 when the attribute is
    // absent.
    private var mMinHeight: Int? = null

    // Truncates toward zero, e.g. 16dp at density 2.75 gives 44px and at density 1.5 gives 24px.
    internal fun dp2px(dp: Float): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    init {
        // Every attribute has a default, and the TypedArray is recycled in finally even if a
        // lookup throws.
        val array = context.obtainStyledAttributes(attrs, R.styleable.EmptyLayout)

        try {
            mEmptyImage = array.getResourceId(R.styleable.EmptyLayout_elEmptyImage,
                    R.mipmap.icon_no_data)
            mEmptyText = array.getString(R.styleable.EmptyLayout_elEmptyText)
            mErrorImage = array.getResourceId(R.styleable.EmptyLayout_elErrorImage,
                    R.mipmap.icon_no_data)
            mErrorText = array.getString(R.styleable.EmptyLayout_elErrorText)
            mRetryText = array.getString(R.styleable.EmptyLayout_elRetryText)
            mLoadingText = array.getString(R.styleable.EmptyLayout_elLoadingText)
            mTextColor = array.getColor(R.styleable.EmptyLayout_elTextColor, ColorUtil.parseColor("0xff999999"))
            mTextSize = array.getDimensionPixelSize(R.styleable.EmptyLayout_elTextSize, dp2px(16f))
            mButtonTextColor = array.getColor(R.styleable.EmptyLayout_elButtonTextColor, ColorUtil.parseColor("0xff999999"))
            mButtonTextSize = array.getDimensionPixelSize(R.styleable.EmptyLayout_elButtonTextSize, dp2px(16f))
            mButtonBackground = array.getResourceId(R.styleable.EmptyLayout_elButtonBackground,
                    R.drawable.btn_empty_selector)
            mEmptyResId = array.getResourceId(R.styleable.EmptyLayout_elEmptyResId, R.layout.layout_empty)
            mErrorResId = array.getResourceId(R.styleable.EmptyLayout_elErrorResId, R.layout.layout_error)
            mLoadingResId = array.getResourceId(R.styleable.EmptyLayout_elLoadingResId, R.layout.layout_loading)
            mMinHeight = array.getDimensionPixelOffset(R.styleable.EmptyLayout_elMinHeight, -1)
        } finally {
            array.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // With no children, no content view is registered and showEmpty() is not called here.
        if (childCount == 0) return


        // Only the first XML child is kept as content, so the state views added later are the only
        // other children.
        if (childCount > 1) {
            // 移除所有子控件(除了1个)
            this.removeViews(1, childCount - 1)
        }

        val contentView = getChildAt(0)
        setContentView(contentView)
        // Starts on the empty state; callers reveal the data with showContent().
        showEmpty()
    }

    /**
     * 设置列表主体的View
     *
     * @param contentView 列表主体布局View
     */
    private fun setContentView(contentView: View) {
        mContentId = contentView.id
        mLayouts[mContentId] = contentView
    }

    /**
     * 设置Loading
     */
    fun setLoading(loadingResId: Int): EmptyLayout {
        // Changing the id drops the old inflated view so the next showLoading() inflates the new
        // layout; passing the same id keeps the cached view.
        if (this.mLoadingResId != loadingResId) {
            remove(this.mLoadingResId)
            this.mLoadingResId = loadingResId
        }

        return this
    }

    /**
     * 设置空布局
     */
    fun setEmpty(emptyResId: Int): EmptyLayout {
        // If the empty view is currently shown it is removed, and nothing is visible until the
        // next show call.
        if (this.mEmptyResId != emptyResId) {
            remove(this.mEmptyResId)
            this.mEmptyResId = emptyResId
        }
        return this
    }

    /**
     * 设置空布局的回调监听
     */
    fun setOnEmptyRetryListener(listener: OnRetryListener): EmptyLayout {
        mOnEmptyRetryListener = listener
        // If the empty view was already inflated the listener runs on it immediately; otherwise
        // layout() runs it on first inflation.
        if (mLayouts.containsKey(mEmptyResId)) {
            listener.onRetry(mLayouts[mEmptyResId]!!)
        }
        return this
    }

    /**
     * 设置错误布局的回调监听
     */
    fun setOnErrorRetryListener(listener: OnRetryListener): EmptyLayout {
        mOnErrorRetryListener = listener
        if (mLayouts.containsKey(mErrorResId)) {
            listener.onRetry(mLayouts[mErrorResId]!!)
        }
        return this
    }


    fun setEmptyImage(resId: Int): EmptyLayout {
        mEmptyImage = resId
        // Updates a live view only if the empty layout is already inflated; otherwise layout()
        // applies mEmptyImage when it inflates it.
        image(mEmptyResId, R.id.img_empty, mEmptyImage)
        return this
    }

    fun setEmptyText(value: String): EmptyLayout {
        mEmptyText = value
        text(mEmptyResId, R.id.tv_empty, mEmptyText)
        return this
    }

    fun setEmptyText(valueRes: Int): EmptyLayout {
        mEmptyText = mContext.resources.getString(valueRes)
        text(mEmptyResId, R.id.tv_empty, mEmptyText)
        return this
    }

    fun setErrorImage(resId: Int): EmptyLayout {
        mErrorImage = resId
        image(mErrorResId, R.id.img_error, mErrorImage)
        return this
    }

    fun setErrorText(value: String): EmptyLayout {
        mErrorText = value
        text(mErrorResId, R.id.tv_error, mErrorText)
        return this
    }

    fun setErrorText(valueRes: Int): EmptyLayout {
        mErrorText = mContext.getString(valueRes)
        text(mErrorResId, R.id.tv_error, mErrorText)
        return this
    }

    fun setRetryText(text: String): EmptyLayout {
        mRetryText = text
        // The retry button lives in the error layout, so this targets mErrorResId.
        text(mErrorResId, R.id.btn_retry, mRetryText)
        return this
    }

    // Takes effect even after inflation, because the button's handler looks up this field on each
    // click.
    fun setRetryListener(listener: OnClickListener): EmptyLayout {
        mRetryListener = listener
        return this
    }

    fun setLoadingText(value: String): EmptyLayout {
        mLoadingText = value
        text(mLoadingResId, R.id.tv_loading, mLoadingText)
        return this
    }

    fun setLoadingText(valueRes: Int): EmptyLayout {
        mLoadingText = mContext.getString(valueRes)
        text(mLoadingResId, R.id.tv_loading, mLoadingText)
        return this
    }

    /** 刷新加载内容**/
    fun refreshLoading(tip: String) {
        // The tip is applied only while loading is showing and the loading layout exists;
        // otherwise it is dropped, not stored.
        if (isShowLoading && mTvLoading != null) {
            mTvLoading!!.text = tip
        }
    }

    /**
     * 显示“加载中”
     */
    open fun showLoading() {
        // Repeated calls while already loading do nothing, so the animation is not restarted.
        if (!isShowLoading) {
            isShowLoading = true
            show(mLoadingResId)
            if (mLoadingAnim != null) {
                mLoadingAnim!!.start()
            }
        }
    }

    /**
     * 显示“空布局”
     */
    open fun showEmpty() {
        // Clearing the flag lets the next showLoading() show the view and start the animation
        // again.
        isShowLoading = false
        show(mEmptyResId)
    }

    /**
     * 显示“错误”
     */
    open fun showError() {
        isShowLoading = false
        show(mErrorResId)
    }

    /**
     * 显示“数据表”
     */
    fun showContent() {
        isShowLoading = false
        // Shows the view registered in onFinishInflate() under the content view's id.
        show(mContentId)
    }

    /**
     * 显示
     *
     * @param layoutId 视图的id
     */
    private fun show(layoutId: Int) {
        // Every cached view, content included, is hidden first, so only the requested one is left
        // visible.
        for (view in mLayouts.values) {
            view.visibility = View.GONE
        }

        // Inflates and caches the state view on its first use.
        val view = layout(layoutId)
        // The minimum height goes to state views only, never to content; e.g. with mMinHeight 300
        // the shown error view gets minimumHeight 300, while -1 leaves it unchanged.
        if (layoutId == mErrorResId || layoutId == mEmptyResId || layoutId == mLoadingResId) {
            val minHeight = mMinHeight ?: -1
            if (minHeight >= 0) {
                view.minimumHeight = minHeight
            }
        }
        view.visibility = View.VISIBLE

        isDisplayingContent = mContentId == layoutId
    }

    /**
     * 移除
     */
    private fun remove(layoutId: Int) {
        // Ids never inflated are ignored.
        if (mLayouts.containsKey(layoutId)) {
            val view = mLayouts.remove(layoutId)
            // setLoading() calls this before replacing the id, so this matches the loading view
            // being discarded and stops its animation.
            if (layoutId == mLoadingResId) {
                if (mLoadingAnim != null) {
                    mLoadingAnim!!.stop()
                }
            }
            removeView(view)
        }
    }

    /**
     * 布局
     */
    private fun layout(layoutId: Int): View {
        if (mLayouts.containsKey(layoutId)) {
            return mLayouts[layoutId]!!
        }

        // Inflating against this parent without attaching gives FrameLayout layout params; the
        // view is then added hidden so show() decides visibility.
        val view = mInflater.inflate(layoutId, this, false)
        view.visibility = View.GONE
        addView(view)
        mLayouts[layoutId] = view

        // Each state view is filled from the stored fields at inflation; the safe calls skip child
        // ids the layout lacks.
        if (layoutId == mEmptyResId) {
            // 空布局显示
            val imgView = view.findViewById<ImageView>(R.id.img_empty)
            imgView?.setImageResource(mEmptyImage)

            val tvView = view.findViewById<TextView>(R.id.tv_empty)
            tvView?.text = mEmptyText
            tvView?.setTextColor(mTextColor)
            tvView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())

            // 回调监听
            mOnEmptyRetryListener?.onRetry(view)

        } else if (layoutId == mErrorResId) {
            // 错误数据显示
            val imgErrorView = view.findViewById<ImageView>(R.id.img_error)
            imgErrorView?.setImageResource(mErrorImage)

            val tvErrorView = view.findViewById<TextView>(R.id.tv_error)
            tvErrorView?.text = mErrorText
            tvErrorView?.setTextColor(mTextColor)
            tvErrorView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())

            val btnRetry = view.findViewById<TextView>(R.id.btn_retry)
            btnRetry?.text = mRetryText
            btnRetry?.setTextColor(mButtonTextColor)
            btnRetry?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonTextSize.toFloat())
            btnRetry?.setBackgroundResource(mButtonBackground)
            // The shared handler forwards clicks to whatever mRetryListener holds at that moment.
            btnRetry?.setOnClickListener(mRetryButtonClickListener)

            // 回调监听
            mOnErrorRetryListener?.onRetry(view)

        } else if (layoutId == mLoadingResId) {
            // 加载动画
            val imgLoading = view.findViewById<ImageView>(R.id.img_loading)
            // The drawable of img_loading is kept as the animation that showLoading() starts and
            // remove() stops.
            mLoadingAnim = imgLoading.drawable as AnimationDrawable

            // 加载文字
            mTvLoading = view.findViewById(R.id.tv_loading)
            // mTvLoading keeps this TextView for refreshLoading(); the text falls back to
            // R.string.loading when no loading text was set.
            val tvLoading = view.findViewById<TextView>(R.id.tv_loading)
            tvLoading?.text = mLoadingText ?: mContext.getString(R.string.loading)
            tvLoading?.setTextColor(mTextColor)
            tvLoading?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())

        }

        return view
    }

    // Patches one view inside an inflated state view and does nothing before inflation, when
    // layout() reads the stored field instead.
    private fun text(layoutId: Int, ctrlId: Int, value: CharSequence?) {
        if (mLayouts.containsKey(layoutId)) {
            val tv = mLayouts[layoutId]?.findViewById<TextView>(ctrlId)
            tv?.text = value
        }
    }

    private fun image(layoutId: Int, ctrlId: Int, resId: Int) {
        if (mLayouts.containsKey(layoutId)) {
            val img = mLayouts[layoutId]?.findViewById<ImageView>(ctrlId)
            img?.setImageResource(resId)
        }
    }

    /**
     * 是否显示内容
     */
    fun isDisplayingContent(): Boolean {
        return isDisplayingContent
    }

    /**
     * 设置最小高度
     * @param minHeight 最小高度
     */
    fun setMinHeight(minHeight: Int) {
        // Stored so show() reapplies it to state views inflated later; views already inflated are
        // updated now, and absent ones are skipped.
        mMinHeight = minHeight
        try {
            mLayouts[mLoadingResId]?.minimumHeight = minHeight
            mLayouts[mEmptyResId]?.minimumHeight = minHeight
            mLayouts[mErrorResId]?.minimumHeight = minHeight
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Receives the inflated empty or error view so callers can adjust it.
    interface OnRetryListener {
        fun onRetry(inflated: View)
    }
}
