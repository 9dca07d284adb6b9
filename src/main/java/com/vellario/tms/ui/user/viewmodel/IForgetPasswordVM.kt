/*
 * Routes password-reset screen clicks to a view model by view ID.
 */
package com.vellario.tms.ui.user.viewmodel

interface IForgetPasswordVM{
    /**
     * 处理获取验证码、图片验证码和提交按钮的点击
     */
    fun onBtnClick(viewId:Int)
}
