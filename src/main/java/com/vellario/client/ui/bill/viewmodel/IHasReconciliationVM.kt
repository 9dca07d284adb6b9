package com.vellario.client.ui.bill.viewmodel

/**
 * 已对账账单接口
 */
interface IHasReconciliationVM {

    /**
     * 加载 分页数据
     */
    fun loadData(isPush: Boolean)
}
