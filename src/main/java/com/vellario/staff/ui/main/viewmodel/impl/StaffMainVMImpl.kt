/*
 * Maps a tab index onto the showTab LiveData that the hosting activity observes to swap its
 * visible fragment.
 */
package com.vellario.staff.ui.main.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.staff.ui.main.viewmodel.IStaffMainVM

class StaffMainVMImpl : BaseViewModel(), IStaffMainVM {
    val showTab: MutableLiveData<Int> = MutableLiveData()

    /**
     * Only 0 and 1 are handled; any other index leaves showTab untouched, so observers receive
     * nothing.
     */
    override fun switchTab(index: Int) {
        when (index) {
            0 -> {
                showTab.value = 0
            }
            1 -> {
                showTab.value = 1
            }
        }
    }

}
