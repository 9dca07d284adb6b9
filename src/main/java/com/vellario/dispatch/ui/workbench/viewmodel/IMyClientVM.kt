package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract with a single data-loading call for the client list.
 */
interface IMyClientVM {
    fun loadData()
}
