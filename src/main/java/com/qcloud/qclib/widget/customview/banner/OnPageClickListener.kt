/*
 * Callback that CustomBanner invokes with the clicked page's position and its data item.
 */
package com.qcloud.qclib.widget.customview.banner

/**
 * 轮播页点击，回传该页的位置和数据
 */
interface OnPageClickListener<T> {
    fun onPageClick(position: Int, t: T)
}
