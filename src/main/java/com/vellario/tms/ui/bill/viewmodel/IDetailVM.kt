/*
 * Contract for a view model that supplies detail-screen tab titles.
 */
package com.vellario.tms.ui.bill.viewmodel

interface IDetailVM {

    fun initIndicator()
}
