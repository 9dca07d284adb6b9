/*
 * Holds the four waybill status tabs and the selected tab index, which is set either by a direct
 * call or from a bus event. initIndicator publishes the tab order, and getSelectIndex maps a
 * status key to a position in that same order, so the two must change together.
 */
package com.vellario.dispatch.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.WaybillStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.waybill.viewmodel.IWaybillVM
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class WaybillVMImpl : BaseViewModel(), IWaybillVM {
    val indicator = MutableLiveData<List<WaybillStatus>>()
    val selectItem = MutableLiveData<Int>()

    /**
     * Runs on the main thread, so setting selectItem.value directly is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_select_waybill -> {
                // A null payload ends handling here; a status of -1 is also ignored below.
                val status: Int = event.obj as Int? ?: return
                Timber.e("status = $status")
                if(status == -1) return
                getSelectIndex(status)
            }
        }
    }

    override fun initIndicator() {
        val list: ArrayList<WaybillStatus> = ArrayList()
        list.add(WaybillStatus.UN_RECEIVE)
        list.add(WaybillStatus.UN_PICK_UP)
        list.add(WaybillStatus.TRANSPORTING)
        list.add(WaybillStatus.OTHER)
        indicator.value = list
    }

    override fun getSelectIndex(status: Int) {
        // Any unknown key selects index 0, the same as the first tab.
        when {
            status == WaybillStatus.UN_RECEIVE.key -> selectItem.value = 0
            status == WaybillStatus.UN_PICK_UP.key -> selectItem.value = 1
            status == WaybillStatus.TRANSPORTING.key -> selectItem.value = 2
            status == WaybillStatus.OTHER.key -> selectItem.value = 3
            else -> selectItem.value = 0
        }
    }
}
