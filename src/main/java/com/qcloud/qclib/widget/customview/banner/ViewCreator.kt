/*
 * CustomBanner calls createView and then updateUi for each page it instantiates, passing the
 * page's position and data.
 */
package com.qcloud.qclib.widget.customview.banner

import android.content.Context
import android.view.View

/**
 * 轮播页的视图：createView 建一页的视图，updateUi 把数据填进去
 */
interface ViewCreator<T> {
    fun createView(context: Context, position: Int): View

    fun updateUi(context: Context, view: View, position: Int, data: T)
}
