/*
 * Contract for a paged list loader and a price-quote submission.
 */
package com.vellario.tms.ui.workbench.viewmodel

interface IInquiryPriceListVM {
    /**
     * 发货方询价列表
     */
    fun loadData(isRefresh: Boolean)

    /**
     * 承运方报价
     */
    fun quote(id: String, price: String)
}
