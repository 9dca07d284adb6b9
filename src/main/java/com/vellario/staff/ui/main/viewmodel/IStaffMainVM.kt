/*
 * Contract for the staff home screen's view model, driving tab switching.
 */
package com.vellario.staff.ui.main.viewmodel

public interface IStaffMainVM {
    /**
     * 切换Tab
     */
    fun switchTab(index: Int)
}
