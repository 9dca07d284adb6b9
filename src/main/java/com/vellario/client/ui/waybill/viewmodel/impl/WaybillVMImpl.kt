/*
 * Provides the four fixed tab labels through indicator and turns a waybill status key into a tab
 * index through selectItem. The screen observes both LiveData values; initIndicator fills the
 * labels, and getSelectIndex picks which tab starts selected.
 */
package com.vellario.client.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.ui.waybill.viewmodel.IWaybillVM
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.WaybillStatus
import java.util.ArrayList

class WaybillVMImpl :
    BaseViewModel(), IWaybillVM {

    val indicator = MutableLiveData<List<String>>()
    val selectItem = MutableLiveData<Int>()

    override fun initIndicator() {
        indicator.value = ArrayList<String>().apply {
            add("待提货")
            add("运输中")
            add("待签收")
            add("已签收")
        }
    }

    override fun getSelectIndex(status: Int) {
        // TRANSPORTING maps to 1, UN_SIGN to 2 and FINISH to 3. Any other key, including an
        // unknown one, falls back to tab 0.
        selectItem.value = when (status) {
            WaybillStatus.TRANSPORTING.key -> 1
            WaybillStatus.UN_SIGN.key -> 2
            WaybillStatus.FINISH.key -> 3
            else -> {
                0
            }
        }
    }
}
