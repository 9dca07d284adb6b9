/*
 * Supplies the bill screen's tab titles: initIndicator builds two labels, reconciled first and
 * paid second, and publishes them through indicatorValue for the screen to observe.
 */
package com.vellario.client.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.ui.bill.viewmodel.IBillVM
import com.vellario.common.compatible.BaseViewModel

/**
 * 账单 ViewModel
 */
class BillVMImpl : BaseViewModel(), IBillVM {

    /**
     * 指示器
     */
    val indicatorValue = MutableLiveData<List<String>>()

    /**
     * 初始化 指示器
     */
    override fun initIndicator() {
        val indicators = ArrayList<String>()
        indicators.add("已对账")
        indicators.add("已付款")
        indicatorValue.value = indicators
    }
}
