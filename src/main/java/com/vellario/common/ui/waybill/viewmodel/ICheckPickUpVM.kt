/*
 * Declares one no-argument loadData call; CheckPickUpVMImpl implements it through a network
 * request.
 */
package com.vellario.common.ui.waybill.viewmodel

interface ICheckPickUpVM {
    fun loadData()
}
