/*
 * View model contract that loads car data with an isPush flag and loads car types.
 */
package com.vellario.dispatch.ui.workbench.viewmodel

interface ICarVM {
    fun loadData(isPush: Boolean)

    fun loadCarType()
}
