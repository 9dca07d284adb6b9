/*
 * Keeps the selected main tab index in LiveData so the hosting activity can observe it and swap
 * fragments.
 */
package com.vellario.client.ui.main.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.client.ui.main.viewmodel.IClientMainVM
import com.vellario.common.compatible.BaseViewModel

class ClientMainVMImpl : BaseViewModel(), IClientMainVM {
    val showTab = MutableLiveData<Int>()
    override fun switchTab(index: Int) {
        // Only indices 0 to 3 are published; any other index leaves showTab unchanged, so
        // observers get no update.
        when (index) {
            0 -> showTab.value = 0
            1 -> showTab.value = 1
            2 -> showTab.value = 2
            3 -> showTab.value = 3
        }
    }
}
