/*
 * Contract for building status tabs and mapping a status to a tab.
 */
package com.vellario.receive.ui.waybill.viewmodel

interface IWaybillVM {

    fun initIndicator()

    fun getSelectIndex(status: Int)
}
