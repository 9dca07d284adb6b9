/*
 * One page of list data; a null list counts as zero items.
 */
package com.qcloud.qclib.beans

/**
 * 列表数据
 */
class ReturnDataBean<T> {
    var list: List<T>? = null

    /**
     * 返回的条数少于一页的条数时，没有更多数据
     */
    fun noMoreData(pageSize: Int): Boolean = (list?.size ?: 0) < pageSize
}
