/*
 * Contract for loading one item's detail data.
 */
package com.vellario.dispatch.ui.order.viewmodel

interface IDetailVM {
    /**
     * 加载数据
     */
    fun loadData() ;
}
