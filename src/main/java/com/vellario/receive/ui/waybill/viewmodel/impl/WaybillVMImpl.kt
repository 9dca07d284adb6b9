/*
 * Supplies three status tab titles and picks the tab index for a waybill status. getSelectIndex
 * maps UN_SIGN to 1, FINISH to 2 and anything else to 0. This follows the order of titles posted
 * by initIndicator.
 */
package com.vellario.receive.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.WaybillStatus
import com.vellario.receive.ui.waybill.viewmodel.IWaybillVM

import java.util.ArrayList

class WaybillVMImpl : BaseViewModel(), IWaybillVM {

    val indicator = MutableLiveData<List<String>>()
    val selectItem = MutableLiveData<Int>()

    override fun initIndicator() {
        indicator.value = ArrayList<String>().apply {
            add("运输中")
            add("待签收")
            add("已签收")
        }
    }

    override fun getSelectIndex(status: Int) {
        selectItem.value = when (status) {
            WaybillStatus.UN_SIGN.key -> 1
            WaybillStatus.FINISH.key -> 2
            else -> 0
        }
    }
}
