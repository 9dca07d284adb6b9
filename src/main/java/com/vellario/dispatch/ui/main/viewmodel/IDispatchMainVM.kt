/*
 * Declares the main screen view model's tab-switching and IM-login actions.
 */
package com.vellario.dispatch.ui.main.viewmodel

interface IDispatchMainVM {

    /**
     * 切换tab页
     */
    fun switchTab(index : Int)

    // 登录到IM
    fun loginIM()

}
