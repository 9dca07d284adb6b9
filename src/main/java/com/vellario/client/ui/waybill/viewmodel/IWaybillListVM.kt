/*
 * Contract for a paged waybill loader and its pickup-date options.
 */
package com.vellario.client.ui.waybill.viewmodel

interface IWaybillListVM {
    fun loadData(isPush: Boolean)
    fun initPickUpDate()
}
