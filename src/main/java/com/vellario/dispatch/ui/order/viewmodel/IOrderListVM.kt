/*
 * Contract for order lists: loading data, cancelling orders and setting filters by status.
 */
package com.vellario.dispatch.ui.order.viewmodel

interface IOrderListVM {
    /**
     * 加载数据
     */
    fun loadData(isPush: Boolean)

    /**
     * 取消订单
     */
    fun cancelOrder(orderId: String)

    /**
     * 初始化过滤器
     */
    fun initFilter(status: Int)
}
