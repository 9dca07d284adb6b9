/*
 * Fetches an IWalletModule through BaseViewModel.getModule at construction. It exposes
 * resultValue, a LiveData of LoadResBean, beside the openWallet entry from IPayPasswordVM.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWalletModule
import com.vellario.tms.ui.wallet.viewmodel.IPayPasswordVM
import com.qcloud.qclib.beans.LoadResBean

class PayPasswordVMImpl : BaseViewModel(), IPayPasswordVM {

    private val mModule = getModule(IWalletModule::class.java)

    val resultValue = MutableLiveData<LoadResBean>()

    override fun openWallet(password: String) {
    }

}
