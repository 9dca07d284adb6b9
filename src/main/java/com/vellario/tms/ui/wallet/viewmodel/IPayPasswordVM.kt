/*
 * Declares openWallet, taking a password string; PayPasswordVMImpl implements it.
 */
package com.vellario.tms.ui.wallet.viewmodel

interface IPayPasswordVM {

    fun openWallet(password: String)
}
