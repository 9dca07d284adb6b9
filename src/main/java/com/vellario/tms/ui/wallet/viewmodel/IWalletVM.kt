/*
 * Declares loadData, which WalletVMImpl implements with an asynchronous wallet request.
 */
package com.vellario.tms.ui.wallet.viewmodel

interface IWalletVM {

    fun loadData()
}
