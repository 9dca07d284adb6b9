/*
 * Tracks which order-status tab is selected. initIndicator publishes three tabs in a fixed order,
 * and getSelectIndex maps a status key to the position of its tab in that order. onMessageEvent
 * runs on the main thread and turns a select-order bus event into a tab change.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.OrderStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.order.viewmodel.IOrderVM
import com.qcloud.qclib.beans.RxBusEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class OrderVMImpl : BaseViewModel(), IOrderVM {
    val indicator = MutableLiveData<List<OrderStatus>>()
    val selectItem = MutableLiveData<Int>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_select_order -> {
                // The event payload is cast to Int. A null payload gives a null status, and the
                // event is then ignored.
                val status = event.obj?.run { event.obj as Int }
                status?.run {
                    Timber.e("status = $this")
                    // A status of -1 is skipped, so the current tab stays selected.
                    if (this != -1) {
                        getSelectIndex(this)
                    }
                }
            }
        }
    }

    override fun initIndicator() {
        val list = mutableListOf<OrderStatus>()
        list.add(OrderStatus.UN_DISPATCH)
        list.add(OrderStatus.HAS_DISPATCH)
        list.add(OrderStatus.OTHER)
        indicator.value = list
    }

    override fun getSelectIndex(status: Int) {
        // These indices follow the order used in initIndicator. Any unmatched key, including
        // UN_DISPATCH, maps to tab 0.
        selectItem.value = when (status) {
            OrderStatus.HAS_DISPATCH.key -> 1
            OrderStatus.OTHER.key -> 2
            else -> 0
        }
    }
}
