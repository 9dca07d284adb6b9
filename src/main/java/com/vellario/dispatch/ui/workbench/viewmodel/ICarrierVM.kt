package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract that loads carrier data, taking an isPush flag.
 */
interface ICarrierVM {
    fun loadData(isPush: Boolean)
}
