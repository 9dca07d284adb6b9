/*
 * Declares a contract with one parameterless call that sets up the indicator.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface IMyWaybillVM {

    /**
     * desc: 初始化指示器
     */
    fun initIndicator()
}
