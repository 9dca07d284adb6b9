/*
 * Declares two wallet calls: openWallet, which returns a WalletBean, and listBankName, which
 * returns bank names in a ReturnDataBean. ProxyTarget ties the interface to WalletModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.BankNameBean
import com.vellario.common.beans.WalletBean
import com.vellario.common.module.impl.WalletModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

@ProxyTarget(WalletModuleImpl::class)
interface IWalletModule : BaseModule {
    fun openWallet(): ModuleCall<BaseResponse<WalletBean>>

    fun listBankName(): ModuleCall<BaseResponse<ReturnDataBean<BankNameBean>>>

}
