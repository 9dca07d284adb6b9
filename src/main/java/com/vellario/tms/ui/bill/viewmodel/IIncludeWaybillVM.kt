/*
 * Contract for a view model exposing one parameterless data load.
 */
package com.vellario.tms.ui.bill.viewmodel

interface IIncludeWaybillVM {

    fun loadData()
}
