/*
 * Declares old-password verification and password reset, both implemented by ResetPasswordVMImpl.
 */
package com.vellario.tms.ui.wallet.viewmodel

/**
 * 重置密码
 *
 * */
interface IResetPasswordVM {

    fun verifyOldPassword(password: String)

    fun resetPassword(oldPassword: String, password: String)
}
