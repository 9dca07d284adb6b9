package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract that fetches the banner and loads the numbers.
 */
interface IWorkbenchVM {
    fun getBanner()

    fun loadNumber()
}
