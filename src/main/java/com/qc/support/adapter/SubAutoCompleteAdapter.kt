/*
 * Keeps the source items of type T next to their display strings. After refreshList, the i-th item
 * in dataList matches the i-th string given to the base adapter.
 */
package com.qc.support.adapter

import android.content.Context

/**
 * Shows items of type [T] as strings produced by [change].
 */
class SubAutoCompleteAdapter<T>(
        ctx: Context,
        resource: Int,
        private val change: (T) -> String
) : AutoCompleteAdapter<String>(ctx, resource, ArrayList()) {

    private val mDataList by lazy { ArrayList<T>() }

    val dataList: ArrayList<T>
        get() = mDataList

    fun refreshList(list: List<T>) {
        mDataList.clear()
        mDataList.addAll(list)
        // Both lists are cleared and refilled in the same order, which keeps their indexes
        // aligned.
        clear()
        addAll(list.map { change(it) })
    }
}
