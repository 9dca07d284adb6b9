/*
 * Turns a tab index into a value on the observable showTab LiveData that the hosting screen
 * watches. Only indexes 0 and 1 are published; any other index leaves showTab unchanged, so
 * observers see nothing.
 */
package com.vellario.receive.ui.main.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.receive.ui.main.viewmodel.IReceiveMainVM

class ReceiveMainVMImpl : BaseViewModel(), IReceiveMainVM {

    /** 显示的tab */
    val showTab = MutableLiveData<Int>()

    override fun switchTab(index: Int) {
        when (index) {
            0 -> {//运单tab
                showTab.value = 0
            }
            1 -> {//个人tab
                showTab.value = 1
            }
        }
    }
}
