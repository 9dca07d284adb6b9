/*
 * Holds the main screen's LiveData. showTab carries tab switches. showWaybill and showOrder carry
 * jumps to a list status that arrive as event-bus messages on the main thread. The activity
 * observes all three and swaps fragments in response. loginIM connects to IM and is called by the
 * activity on start and on each new intent.
 */
package com.vellario.dispatch.ui.main.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.chat.utils.ChatHelper
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.OrderStatus
import com.vellario.common.enums.WaybillStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.viewmodel.IDispatchMainVM
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.SharedUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class DispatchMainVMImpl : BaseViewModel(), IDispatchMainVM {

    /**
     * Tab index 0 to 3, as posted by switchTab.
     */
    val showTab = MutableLiveData<Int>()

    val showWaybill = MutableLiveData<Int>()

    val showOrder = MutableLiveData<Int>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_go_to_waybill -> {
                // A null obj falls back to UN_RECEIVE.key; otherwise obj must be an Int, or the
                // cast throws.
                showWaybill.value = if (event.obj != null) event.obj as Int else WaybillStatus.UN_RECEIVE.key
            }
            R.id.id_go_to_order -> {
                // Same rule as the waybill jump, with UN_DISPATCH.key as the fallback.
                showOrder.value = if (event.obj != null) event.obj as Int else OrderStatus.UN_DISPATCH.key
            }
            else -> super.onMessageEvent(event)
        }
    }

    /**
     * 切换tab页
     */
    override fun switchTab(index: Int) {
        // Only 0 to 3 are posted; any other index leaves showTab unchanged.
        when (index) {
            0 -> showTab.value = 0
            1 -> showTab.value = 1
            2 -> showTab.value = 2
            3 -> showTab.value = 3
        }
    }

    // 登录到IM
    override fun loginIM() {

        val userName = SharedUtil.getString("user_target_id", "") ?: ""
        Timber.e("登录到IM：userName = $userName")

        // When IM is already logged in, this only reloads chat data; otherwise it logs in with the
        // user_target_id read from SharedUtil.
        if (ChatHelper.getInstance().isLoggedIn()) {
            Timber.e("已登录~")
            ChatHelper.getInstance().loadChatData()
        } else {
            ChatHelper.getInstance().loginToIM(userName, "123456")
        }
    }
}
