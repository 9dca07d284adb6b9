/*
 * Declares one no-argument loadData call; CheckEvaluationVMImpl implements it with a network
 * fetch.
 */
package com.vellario.common.ui.waybill.viewmodel

interface ICheckEvaluationVM {
    fun loadData()
}
