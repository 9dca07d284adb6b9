/*
 * Contract for loading waybill list pages, either restarting or continuing.
 */
package com.vellario.receive.ui.waybill.viewmodel

interface IWaybillListVM {

    fun loadData(isPush: Boolean)
}
