/*
 * Contract for a settings view model whose one action is logging out.
 */
package com.vellario.tms.ui.user.viewmodel

interface ISettingVM{
    /**
     * 登出
     */
    fun logout()
}
