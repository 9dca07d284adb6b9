/*
 * Contract for a view model with paged loading and a filter list.
 */
package com.vellario.tms.ui.bill.viewmodel

interface IHasCollectVM {

    fun loadData(isPush: Boolean)

    fun initFilter()
}
