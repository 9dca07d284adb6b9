/*
 * Supplies the freight calculation methods for a picker. initCalculationMethod builds two
 * KeyValueBean entries, keys 0 and 1, takes their names from
 * AppConstants.CalculationMethod.getName, and publishes them through listMethod.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.KeyValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.constants.AppConstants
import com.vellario.dispatch.ui.order.viewmodel.IDispatchSetFreightVM

class DispatchSetFreightVMImpl : BaseViewModel(), IDispatchSetFreightVM {

    val listMethod = MutableLiveData<List<KeyValueBean>>()

    override fun initCalculationMethod() {
        val list = mutableListOf<KeyValueBean>()

        // Each key is the same code passed to getName, so a selected key maps straight back to its
        // method.
        var bean = KeyValueBean()
        bean.key = 0
        bean.value = AppConstants.CalculationMethod.getName(0)
        list.add(bean)

        bean = KeyValueBean()
        bean.key = 1
        bean.value = AppConstants.CalculationMethod.getName(1)
        list.add(bean)

        listMethod.value = list
    }
}
