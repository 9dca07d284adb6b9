package com.vellario.common.ui.activity.viewmodel

/**
 * Returns nothing. The outcome arrives through errorValue, with isHandle marking success.
 */
interface IChangePasswordVM {
    /**
     * 修改密码
     * @param oldPassword String
     * @param newPassword String
     */
    fun updatePassword(oldPassword: String, newPassword: String)
}
