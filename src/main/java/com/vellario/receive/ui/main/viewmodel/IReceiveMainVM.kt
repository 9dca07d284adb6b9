/*
 * Declares the tab-switching contract for the receive main screen's view model.
 */
package com.vellario.receive.ui.main.viewmodel

interface IReceiveMainVM {
    /** 切换Tab */
    fun switchTab(index: Int)
}
