/*
 * Supplies the three tab titles of the bill detail screen through indicatorValue, in fixed order.
 */
package com.vellario.tms.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.bill.viewmodel.IDetailVM

class DetailVMImpl : BaseViewModel(), IDetailVM {

    val indicatorValue = MutableLiveData<List<String>>()

    override fun initIndicator() {
        indicatorValue.value = ArrayList<String>().also {
            it.add("账单信息")
            it.add("所含运单")
            it.add("收款记录")
        }
    }
}
