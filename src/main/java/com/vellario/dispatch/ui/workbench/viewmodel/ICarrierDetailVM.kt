package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract whose only call sets up the carrier detail indicator.
 */
interface ICarrierDetailVM {
    fun initIndicator()
}
