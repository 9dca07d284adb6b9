/*
 * Contract with one call that fills the tab indicator titles.
 */
package com.vellario.tms.ui.workbench.viewmodel

interface IInquiryPriceVM {
    /**
     * 初始化顶部指示器
     */
    fun initIndicator()
}
