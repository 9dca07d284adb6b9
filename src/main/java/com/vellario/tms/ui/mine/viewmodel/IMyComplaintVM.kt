/*
 * Declares a single loadData call that takes an isPush flag for the implementation to act on.
 */
package com.vellario.tms.ui.mine.viewmodel

interface IMyComplaintVM {
    fun loadData(isPush: Boolean)
}
