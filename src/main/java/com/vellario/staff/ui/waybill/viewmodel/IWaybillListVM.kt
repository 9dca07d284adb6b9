/*
 * Declares paged waybill loading and building the pick-up date choices.
 */
package com.vellario.staff.ui.waybill.viewmodel

interface IWaybillListVM {
    fun loadData(isPush: Boolean)
    fun initPickUpDate()
}
