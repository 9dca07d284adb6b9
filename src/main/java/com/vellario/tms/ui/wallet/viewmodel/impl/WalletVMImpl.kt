/*
 * Loads the wallet by enqueuing IWalletModule.openWallet and routing the callback into LiveData. A
 * response that carries data goes to resultValue. A response with null data, or an error callback,
 * goes to the inherited errorValue as a LoadResBean with isHandle true.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.WalletBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWalletModule
import com.vellario.tms.ui.wallet.viewmodel.IWalletVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

class WalletVMImpl : BaseViewModel(), IWalletVM {

    private val mModule = getModule(IWalletModule::class.java)

    val resultValue = MutableLiveData<WalletBean>()


    override fun loadData() {
        mModule.openWallet().enqueue(object : ModuleCallback<BaseResponse<WalletBean>>() {
            override fun onSuccess(t: BaseResponse<WalletBean>) {
                if (t.data != null) {
                    // The elvis throws only if data becomes null between the check above and this
                    // read.
                    resultValue.value = t.data ?: throw NullPointerException()
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("打开钱包失败").build()
                }
            }

            override fun onError(status: Int, message: String) {
                // Passes the module's error message through unchanged.
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

}
