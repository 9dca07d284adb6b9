/*
 * Extends SwipeRefreshLayout so that both the pull gesture and autoRefresh call the listener's
 * onRefresh, and a RecyclerView inside that reaches its bottom calls onLoadMore. After each layout
 * pass it finds the RecyclerViews among its descendants and attaches one shared scroll listener to
 * each. The flags mLoadingMore, isNoMoreData and isRefreshing block load-more until the caller
 * reports back through the finish methods. A new refresh clears mLoadingMore but leaves
 * isNoMoreData unchanged.
 */
package com.qcloud.qclib.refresh

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener as PullRefreshListener
import com.qcloud.qclib.refresh.listener.OnRefreshLoadMoreListener

/**
 * 下拉刷新布局；允许加载更多时，里面的列表滑到底会回调 onLoadMore。
 * 加载中、已无更多数据、正在刷新时不再触发加载更多，直到 finish... 改变这些状态。
 */
open class PullRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @Suppress("UNUSED_PARAMETER") defStyleAttr: Int = 0
) : SwipeRefreshLayout(context, attrs), RefreshLayout {

    /**
     * Holds either kind of listener; load-more fires only when it is an OnRefreshLoadMoreListener.
     */
    private var mRefreshListener: PullRefreshListener? = null
    private var mEnableLoadMore = false
    /**
     * Set when onLoadMore is sent and cleared by finishLoadMore or a refresh, so scrolling at the
     * bottom sends one request at a time.
     */
    private var mLoadingMore = false

    /** 是否已没有更多数据 */
    var isNoMoreData = false
        private set

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Remembers lists that already have the listener, since onLayout runs many times.
     */
    private val mWatchedLists = HashSet<RecyclerView>()

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // dy > 0 means a downward scroll; canScrollVertically(1) being false means the list
            // can move no further down.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                loadMore()
            }
        }
    }

    init {
        // 父类同名的 OnRefreshListener 是手势下拉的回调，这里转成本类的刷新
        super.setOnRefreshListener { dispatchRefresh() }
        // 里面任一可见的控件还能往上滚时，不拦下拉
        setOnChildScrollUpCallback { _, _ -> canScrollUp(this) }
    }

    override fun setOnRefreshListener(listener: PullRefreshListener?) {
        mRefreshListener = listener
    }

    override fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?) {
        mRefreshListener = listener
    }

    override fun setEnableLoadMore(enable: Boolean) {
        mEnableLoadMore = enable
    }

    override fun autoRefresh() {
        if (isRefreshing) {
            return
        }
        // Setting isRefreshing shows the spinner, but the gesture listener is not called for a
        // programmatic change, so the refresh is dispatched by hand.
        isRefreshing = true
        // 放到消息队列里，使之后才设的监听也能收到
        mHandler.post { dispatchRefresh() }
    }

    override fun finishRefresh() {
        isRefreshing = false
    }

    override fun finishLoadMore() {
        mLoadingMore = false
    }

    override fun finishRefreshWithNoMoreData(noMoreData: Boolean) {
        finishRefresh()
        isNoMoreData = noMoreData
    }

    override fun finishLoadMoreWithNoMoreData(noMoreData: Boolean) {
        finishLoadMore()
        isNoMoreData = noMoreData
    }

    private fun dispatchRefresh() {
        // Clears any pending load-more, so a bottom scroll after the refresh can fire again.
        mLoadingMore = false
        mRefreshListener?.onRefresh(this)
    }

    private fun loadMore() {
        val listener = mRefreshListener as? OnRefreshLoadMoreListener ?: return
        // Example: with load-more on, nothing loading, more data left and no refresh running, one
        // bottom scroll sends onLoadMore. A second scroll before finishLoadMore stops here.
        if (!mEnableLoadMore || mLoadingMore || isNoMoreData || isRefreshing) {
            return
        }
        mLoadingMore = true
        listener.onLoadMore(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Scanned after every layout so that lists added later are picked up too.
        watchLists(this)
    }

    /** 给里面的列表加滑动监听(每个列表一次) */
    private fun watchLists(view: View) {
        if (view is RecyclerView) {
            // HashSet.add returns false for a list already watched, so no list gets the listener
            // twice.
            if (mWatchedLists.add(view)) {
                view.addOnScrollListener(mScrollListener)
            }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                watchLists(view.getChildAt(i))
            }
        }
    }

    private fun canScrollUp(view: View): Boolean {
        // Hidden or gone views never block the pull.
        if (view.visibility != View.VISIBLE) {
            return false
        }
        // The layout itself is skipped; only its descendants decide.
        if (view !== this && view.canScrollVertically(-1)) {
            return true
        }
        // A RecyclerView has already answered for itself above, so its item views are not
        // searched.
        if (view is ViewGroup && view !is RecyclerView) {
            for (i in 0 until view.childCount) {
                if (canScrollUp(view.getChildAt(i))) {
                    return true
                }
            }
        }
        return false
    }
}
