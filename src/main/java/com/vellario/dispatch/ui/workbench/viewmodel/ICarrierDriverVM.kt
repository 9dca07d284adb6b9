package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract with a single data-loading call for carrier drivers.
 */
interface ICarrierDriverVM {
    fun loadData()
}
