/*
 * Adds a load-more callback to the refresh callback, receiving the same layout.
 */
package com.qcloud.qclib.refresh.listener

import com.qcloud.qclib.refresh.api.RefreshLayout

/**
 * 刷新和加载更多监听
 */
interface OnRefreshLoadMoreListener : OnRefreshListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
