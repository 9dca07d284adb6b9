package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract whose only call fills in the order time content.
 */
interface IInputOrderTimeVM {
    fun initContent()
}
