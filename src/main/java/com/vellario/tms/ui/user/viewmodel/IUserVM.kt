/*
 * Contract for a view model that loads user information.
 */
package com.vellario.tms.ui.user.viewmodel

interface IUserVM{
    /**
    获取用户信息
     */
    fun loadData()
}
