/*
 * Contract for paged complaint loading, where the flag requests a fresh first page.
 */
package com.vellario.staff.ui.mine.viewmodel

interface IMyComplaintVM {
    fun loadData(isPush: Boolean)
}
