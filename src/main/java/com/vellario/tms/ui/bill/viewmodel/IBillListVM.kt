/*
 * Contract for a bill list view model: paging, refusing, approving bills.
 */
package com.vellario.tms.ui.bill.viewmodel

interface IBillListVM {

    fun loadData(isPush: Boolean)

    /**
     * 拒绝
     */
    fun refuse(id: String)

    /**
     * 同意
     */
    fun pass(id: String)
}
