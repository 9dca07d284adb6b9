/*
 * Declares initContent, which BindBankVMImpl implements to fill input rows.
 */
package com.vellario.tms.ui.wallet.viewmodel

interface IBindBankVM {
    fun initContent()
}
