/*
 * Declares onBtnClick, through which ForgetPasswordVMImpl receives clicked view ids.
 */
package com.vellario.tms.ui.wallet.viewmodel

/**
 * 忘记密码
 *
 * */
interface IForgetPasswordVM {

    fun onBtnClick(viewId: Int)
}
