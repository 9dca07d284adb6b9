/*
 * View model contract with a single data-loading call for carrier cars.
 */
package com.vellario.dispatch.ui.workbench.viewmodel

interface ICarrierCarVM {
    fun loadData()
}
