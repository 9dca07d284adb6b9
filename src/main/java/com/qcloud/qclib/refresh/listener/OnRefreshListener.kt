/*
 * Receives a refresh request together with the RefreshLayout that issued it.
 */
package com.qcloud.qclib.refresh.listener

import com.qcloud.qclib.refresh.api.RefreshLayout

/**
 * 刷新监听
 */
interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
