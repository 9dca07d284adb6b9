package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract whose only call sets up the carrier management indicator.
 */
interface IManageCarrierVM {
    /**
     * 初始化标签
     */
    fun initIndicator()
}
