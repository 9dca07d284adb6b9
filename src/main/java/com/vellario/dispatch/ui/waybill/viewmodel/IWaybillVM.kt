/*
 * Contract for building the status indicator and mapping a status code to a selection.
 */
package com.vellario.dispatch.ui.waybill.viewmodel

/** 运单ViewModel */
interface IWaybillVM {
    fun initIndicator()
    fun getSelectIndex(status: Int)
}
