/*
 * Contract for a pull-to-refresh container: set a listener, switch load-more on or off, start a
 * refresh, and report when a refresh or load ends, optionally noting that no more data remains.
 */
package com.qcloud.qclib.refresh.api

import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.refresh.listener.OnRefreshLoadMoreListener

/**
 * 下拉刷新、上拉加载的布局
 */
interface RefreshLayout {

    fun setOnRefreshListener(listener: OnRefreshListener?)

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?)

    /** 是否允许滑到底时加载更多 */
    fun setEnableLoadMore(enable: Boolean)

    /** 显示刷新中并回调 onRefresh */
    fun autoRefresh()

    fun finishRefresh()

    fun finishLoadMore()

    /** 结束刷新，并记下是否已没有更多数据 */
    fun finishRefreshWithNoMoreData(noMoreData: Boolean)

    /** 结束加载更多，并记下是否已没有更多数据 */
    fun finishLoadMoreWithNoMoreData(noMoreData: Boolean)
}
