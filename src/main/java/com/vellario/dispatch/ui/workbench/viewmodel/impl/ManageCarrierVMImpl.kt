/*
 * Supplies the carrier-management screen with its three fixed tab titles, published as a list
 * through indicator when initIndicator is called.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.dispatch.ui.workbench.viewmodel.IManageCarrierVM

class ManageCarrierVMImpl: BaseViewModel(), IManageCarrierVM{
    val indicator = MutableLiveData<List<String>>()

    override fun initIndicator() {

        val list = ArrayList<String>()
        list.add("承运人")
        list.add("司机")
        list.add("车辆")

        indicator.value = list
    }
}
