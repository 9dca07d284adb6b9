/*
 * Contract for order tab navigation and status-based tab selection.
 */
package com.vellario.dispatch.ui.order.viewmodel

interface IOrderVM {
    /**
     * 初始化导航
     */
    fun initIndicator();

    /**
     * 获取选中的状态
     */
    fun getSelectIndex(status: Int)
}
