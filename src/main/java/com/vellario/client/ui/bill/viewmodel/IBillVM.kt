package com.vellario.client.ui.bill.viewmodel

/**
 * 账单接口类
 */
interface IBillVM {

    /**
     * 初始化 指示器
     */
    fun initIndicator()
}
