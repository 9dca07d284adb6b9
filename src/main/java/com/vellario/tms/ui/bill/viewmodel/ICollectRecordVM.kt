/*
 * Contract for a view model loading a bill's collection records.
 */
package com.vellario.tms.ui.bill.viewmodel

interface ICollectRecordVM {

    fun loadData()
}
