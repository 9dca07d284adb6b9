/*
 * Supplies three tab labels for the indicator and tracks the selected status from bus events.
 * initIndicator fills indicator. onMessageEvent updates waybillStatus on the main thread when an
 * id_select_my_waybill event arrives.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.WaybillStatus
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.IMyWaybillVM
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyWaybillVMImpl : BaseViewModel(), IMyWaybillVM {

    override fun initIndicator() {
        val list = mutableListOf<String>().apply {
            add(WaybillStatus.UN_RECEIVE.value)
            add(WaybillStatus.TRANSPORTING.value)
            add("已签收")
        }
        indicator.value = list
    }

    val indicator = MutableLiveData<List<String>>()

    val waybillStatus = MutableLiveData<Int>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_select_my_waybill -> {
                // A null payload selects the UN_RECEIVE key. Otherwise the payload is read as an
                // Int status key.
                waybillStatus.value = if (event.obj != null) {
                    event.obj as Int
                } else {
                    WaybillStatus.UN_RECEIVE.key
                }
            }
        }
        // Every event, matched or not, is still passed on to the base handler.
        super.onMessageEvent(event)
    }
}
