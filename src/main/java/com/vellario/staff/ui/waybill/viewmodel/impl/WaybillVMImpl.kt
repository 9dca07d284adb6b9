/*
 * Publishes four fixed waybill status labels on indicator when initIndicator is called. Their list
 * order sets the tab order for observers.
 */
package com.vellario.staff.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.staff.ui.waybill.viewmodel.IWaybillVM

class WaybillVMImpl : BaseViewModel(), IWaybillVM {
    val indicator: MutableLiveData<List<String>> = MutableLiveData()
    override fun initIndicator() {
        val list = mutableListOf<String>()
        list.add("待提货")
        list.add("运输中")
        list.add("待签收")
        list.add("已签收")
        indicator.value = list
    }

}
