/*
 * Contract for loading subsidy type options and submitting a JSON string.
 */
package com.vellario.dispatch.ui.waybill.viewmodel

/** 确认运费ViewModel */
interface IConfirmCostVM {
    fun loadSubsidyType()
    fun submit(jsonStr: String)
}
