/*
 * Declares loadData, which MyBandVMImpl implements by posting one list page.
 */
package com.vellario.tms.ui.wallet.viewmodel

interface IMyBankVM {

    fun loadData()
}
