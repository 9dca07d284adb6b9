/*
 * Contract for paged list loading, cancelling by id and setting an arrive time.
 */
package com.vellario.dispatch.ui.waybill.viewmodel

/** 运单列表ViewModel */
interface IWaybillListVM {
    fun loadData(isPush: Boolean)
    fun cancelWaybill(id: String)
    fun setArriveTime(id: String, time: String)
}
