package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract that loads areas and the data for address selection.
 */
interface ISelectAddressVM {
    fun loadArea()

    fun loadData()
}
