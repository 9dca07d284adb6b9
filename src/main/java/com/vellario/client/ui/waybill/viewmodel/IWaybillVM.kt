/*
 * Contract for building status tab labels and choosing a tab.
 */
package com.vellario.client.ui.waybill.viewmodel

interface IWaybillVM {
    fun initIndicator()
    fun getSelectIndex(status: Int)
}
