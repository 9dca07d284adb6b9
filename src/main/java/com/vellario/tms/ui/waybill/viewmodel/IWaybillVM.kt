/*
 * Declares a contract with one parameterless call that loads the area.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface IWaybillVM {

    /**
     * desc: 获取运单地区
     */
    fun loadArea()
}
