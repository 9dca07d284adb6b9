/*
 * A ViewPager whose pages come from a ViewCreator, with a dot indicator overlaid at the bottom.
 * replaceData swaps the list, rebuilds the dots and jumps to page 0. Auto-turning posts turnTask
 * on a main-thread Handler; the task advances one page and reposts itself while isTurning holds,
 * wrapping from the last page to the first. Detaching removes the task and reattaching restarts
 * it. The adapter reports no pages until setPages supplies a creator.
 */
package com.qcloud.qclib.widget.customview.banner

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qcloud.qclib.R

/**
 * 轮播图：一页一条数据，可自动翻页（到最后一页后回到第一页），底部圆点指示当前页，点击一页回传该页数据
 */
class CustomBanner<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class IndicatorGravity {
        START, CENTER_HORIZONTAL, END
    }

    private val mList = ArrayList<T>()
    private var mCreator: ViewCreator<T>? = null
    private var mClickListener: OnPageClickListener<T>? = null
    /**
     * Uses the main looper, so turnTask runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var mInterval = 0L
    /**
     * Records that turning was requested, so onAttachedToWindow and replaceData can restart it.
     */
    private var isTurning = false
    private var canScroll = true

    /**
     * When canScroll is false, both touch handling and interception return false, so swipes no
     * longer change the page.
     */
    private val mPager: ViewPager = object : ViewPager(context) {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onTouchEvent(ev)

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onInterceptTouchEvent(ev)
    }
    private val mIndicator = LinearLayout(context)
    private var mIndicatorSpace = 0

    private val turnTask = object : Runnable {
        override fun run() {
            // Stops rescheduling once turning is off or fewer than two pages remain. Example with
            // 3 pages: 0, 1, 2, 0.
            if (isTurning && mList.size > 1) {
                mPager.currentItem = (mPager.currentItem + 1) % mList.size
                mHandler.postDelayed(this, mInterval)
            }
        }
    }

    init {
        addView(mPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mIndicator.orientation = LinearLayout.HORIZONTAL
        addView(mIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        mPager.adapter = BannerAdapter()
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                refreshIndicator()
            }
        })
    }

    /**
     * 设置每页的视图
     */
    fun setPages(creator: ViewCreator<T>): CustomBanner<T> {
        mCreator = creator
        // The page count depends on mCreator, so the adapter must be notified when the creator
        // changes.
        mPager.adapter?.notifyDataSetChanged()
        return this
    }

    /**
     * 换成新的数据，从第一页开始
     */
    fun replaceData(list: List<T>?) {
        mList.clear()
        if (list != null) mList.addAll(list)
        // New data re-enables swiping even after disableScroll().
        canScroll = true
        mPager.adapter?.notifyDataSetChanged()
        mPager.setCurrentItem(0, false)
        buildIndicator()
        // Restarting resets the delay, so the first page of the new data shows for a full
        // interval.
        if (isTurning) startTurning(mInterval)
    }

    /**
     * 每隔 interval 毫秒翻到下一页
     */
    fun startTurning(interval: Long): CustomBanner<T> {
        mInterval = interval
        isTurning = true
        // Removing the task first keeps only one pending post, so repeated calls do not speed up
        // turning.
        mHandler.removeCallbacks(turnTask)
        mHandler.postDelayed(turnTask, interval)
        return this
    }

    fun stopTurning() {
        isTurning = false
        mHandler.removeCallbacks(turnTask)
    }

    /**
     * 禁止手势翻页
     */
    fun disableScroll() {
        canScroll = false
    }

    /**
     * 页与页之间的间隔，dp
     */
    fun setPageMargin(margin: Int) {
        mPager.pageMargin = dp2px(margin)
    }

    /**
     * 指示器位置：底部靠左、居中或靠右；边距和圆点间距，dp
     */
    fun setIndicatorGravity(
        gravity: IndicatorGravity,
        marginHorizontal: Int = 0,
        marginVertical: Int = 0,
        indicatorSpace: Int = 4
    ) {
        // The cast holds because the indicator was added to this FrameLayout, which gave it
        // FrameLayout.LayoutParams.
        val lp = mIndicator.layoutParams as LayoutParams
        lp.gravity = Gravity.BOTTOM or when (gravity) {
            IndicatorGravity.START -> Gravity.START
            IndicatorGravity.CENTER_HORIZONTAL -> Gravity.CENTER_HORIZONTAL
            IndicatorGravity.END -> Gravity.END
        }
        // The horizontal margin applies to both sides, and the top margin stays 0.
        lp.setMargins(dp2px(marginHorizontal), 0, dp2px(marginHorizontal), dp2px(marginVertical))
        mIndicator.layoutParams = lp
        mIndicatorSpace = dp2px(indicatorSpace)
        buildIndicator()
    }

    fun setOnPageClickListener(listener: OnPageClickListener<T>?) {
        mClickListener = listener
    }

    /** 调度端工作台以此名设置点击监听 */
    fun setOnPageClickListener_2(listener: OnPageClickListener<T>?) = setOnPageClickListener(listener)

    /**
     * 当前页
     */
    val currentItem: Int
        get() = mPager.currentItem

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the pending task so the handler stops calling a detached view. isTurning is kept
        // so turning resumes on reattach.
        mHandler.removeCallbacks(turnTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isTurning) startTurning(mInterval)
    }

    private fun buildIndicator() {
        mIndicator.removeAllViews()
        // 只有一页时不显示指示器
        if (mList.size < 2) return
        val size = resources.getDimensionPixelSize(R.dimen.banner_indicator_size)
        for (i in mList.indices) {
            val dot = View(context)
            val lp = LinearLayout.LayoutParams(size, size)
            // Spacing goes between dots only, not before the first dot.
            if (i > 0) lp.leftMargin = mIndicatorSpace
            mIndicator.addView(dot, lp)
        }
        refreshIndicator()
    }

    private fun refreshIndicator() {
        for (i in 0 until mIndicator.childCount) {
            // Dot indices match page positions, so the dot at currentItem gets the selected
            // drawable.
            mIndicator.getChildAt(i).setBackgroundResource(
                if (i == mPager.currentItem) R.drawable.banner_indicator_select else R.drawable.banner_indicator_normal
            )
        }
    }

    /**
     * Rounds to the nearest pixel: 4 dp at density 2.75 gives 11 + 0.5 = 11.5, which truncates to
     * 11.
     */
    private fun dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = if (mCreator == null) 0 else mList.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so replaced
        // data or a new creator shows at once.
        override fun getItemPosition(obj: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Safe to unwrap here because getCount returns 0 when there is no creator.
            val creator = mCreator!!
            val view = creator.createView(context, position)
            val data = mList[position]
            creator.updateUi(context, view, position, data)
            // position and data are captured when the page is built, but the listener is read at
            // click time, so a listener set later still applies.
            view.setOnClickListener { mClickListener?.onPageClick(position, data) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
