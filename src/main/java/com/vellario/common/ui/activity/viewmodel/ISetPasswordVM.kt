/*
 * Declares setPassword, which SetPasswordVMImpl sends on to the user module.
 */
package com.vellario.common.ui.activity.viewmodel

interface ISetPasswordVM {
    fun setPassword(password: String)
}
