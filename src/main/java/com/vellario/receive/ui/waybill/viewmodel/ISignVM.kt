/*
 * Contract for a view model that fetches sign-off evaluation information.
 */
package com.vellario.receive.ui.waybill.viewmodel

interface ISignVM {

    /**
     * 获取签收评价信息
     */
    fun loadData()
}
