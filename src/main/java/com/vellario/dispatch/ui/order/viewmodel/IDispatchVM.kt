/*
 * Contract for loading an order's status detail by id.
 */
package com.vellario.dispatch.ui.order.viewmodel

interface IDispatchVM {
    /**
     * 加载状态详情
     */
    fun loadDetail(orderId: String)
}
