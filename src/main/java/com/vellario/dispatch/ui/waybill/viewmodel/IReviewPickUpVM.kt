/*
 * Contract exposing a single parameterless loadData method for the review data.
 */
package com.vellario.dispatch.ui.waybill.viewmodel

/** 复核提货单ViewModel */
interface IReviewPickUpVM {
    fun loadData()
}
