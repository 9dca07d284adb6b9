/*
 * Main-screen view model that turns event-bus messages and tab taps into LiveData for the screen.
 * Drivers see three tab positions, and the third of them shows tab 3. Everyone else sees four
 * positions that map one to one. switchTab maps a position to a tab id and getStartIndex maps a
 * tab id back to a position. loginIM either reloads chat data or logs in, using the target id
 * saved in SharedUtil.
 */
package com.vellario.tms.ui.main.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.chat.utils.ChatHelper
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.WaybillStatus
import com.vellario.tms.R
import com.vellario.tms.ui.main.viewmodel.IMainVM
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.SharedUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class MainVMImpl : BaseViewModel(), IMainVM {
    /**
     * Holds a tab id, not a position; for drivers the two differ at the last tab.
     */
    val showTab = MutableLiveData<Int>()// 底部导航
    val showWaybill = MutableLiveData<Int>() // 打开指定运单页面

    /**
     * MAIN mode keeps the LiveData setValue calls below on the main thread, which setValue needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_go_to_waybill -> {
                // With no obj, the waybill page opens on the UN_RECEIVE status.
                val status = if (event.obj != null) event.obj as Int else WaybillStatus.UN_RECEIVE.key
                showWaybill.value = status
            }
            else -> {
                super.onMessageEvent(event)
            }
        }
    }

    /**
     * For example, a driver's index 2 posts 3, while a non-driver's index 2 posts 2. Indices
     * outside the mapped range leave showTab unchanged.
     */
    override fun switchTab(index: Int, isDriver: Boolean) {
        when (isDriver) {
            true -> when (index) {
                0 -> {
                    showTab.value = 0
                }
                1 -> {
                    showTab.value = 1
                }
                2 -> {
                    showTab.value = 3
                }
            }
            false -> when (index) {
                0 -> {
                    showTab.value = 0
                }
                1 -> {
                    showTab.value = 1
                }
                2 -> {
                    showTab.value = 2
                }
                3 -> {
                    showTab.value = 3
                }
            }
        }
    }

    override fun loginIM() {
        // An empty name is used when no target id has been saved.
        val userName = SharedUtil.getString("user_target_id", "") ?: ""
        Timber.e("登录到IM：userName = $userName")
        // When already logged in, only the chat data is reloaded and no new login is started.
        if (ChatHelper.getInstance().isLoggedIn()) {
            Timber.e("已登录~")
            ChatHelper.getInstance().loadChatData()
        } else {
            ChatHelper.getInstance().loginToIM(userName, "<im-password>")
        }
    }

    /**
     * Inverse of switchTab: a driver's tab 3 gives position 2, and a driver's tab 2 or any unknown
     * tab falls back to 0.
     */
    override fun getStartIndex(tab: Int, isDriver: Boolean): Int {
        return if (isDriver) {
            when (tab) {
                0 -> 0
                1 -> 1
                3 -> 2
                else -> 0
            }
        } else when (tab) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 0
        }

    }
}
