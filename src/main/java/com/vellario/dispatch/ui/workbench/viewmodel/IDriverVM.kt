package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract that loads driver data, taking an isPush flag.
 */
interface IDriverVM {
    fun loadData(isPush: Boolean)
}
