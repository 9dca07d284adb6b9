/*
 * Routes code-request and phone-binding clicks to a view model by view ID.
 */
package com.vellario.tms.ui.user.viewmodel

interface IInputPhoneVM{
    /**
    获取验证码和绑定按钮
     */
    fun onBtnClick(viewId:Int)
}
