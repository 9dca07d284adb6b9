/*
 * Declares a contract with a single parameterless call that loads data.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface IManageTransportBillVM {

    /**
     * desc: 加载数据
     */
    fun loadData()
}
