/*
 * Contract for loading the car list for selection.
 */
package com.vellario.dispatch.ui.order.viewmodel

interface ISelectCarVM {
    /**
     * 加载车辆列表
     */
    fun loadData(isPush: Boolean)
}
