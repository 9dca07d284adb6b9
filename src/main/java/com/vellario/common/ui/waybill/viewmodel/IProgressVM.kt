/*
 * Declares two separate no-argument loads, loadData and loadMapData, whose behavior implementers
 * define.
 */
package com.vellario.common.ui.waybill.viewmodel

interface IProgressVM {
    fun loadData()

    fun loadMapData()
}
