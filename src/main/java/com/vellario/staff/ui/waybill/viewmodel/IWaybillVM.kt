/*
 * Declares building the labels for the waybill status tabs.
 */
package com.vellario.staff.ui.waybill.viewmodel

interface IWaybillVM {
    fun initIndicator()
}
