package com.vellario.client.ui.bill.viewmodel

/**
 * 已付款账单接口
 */
interface IHasPayVM {

    /**
     * 加载 分页数据
     */
    fun loadData(isPush: Boolean)

    /**
     * 初始化 筛选数据
     */
    fun initFilter()
}
