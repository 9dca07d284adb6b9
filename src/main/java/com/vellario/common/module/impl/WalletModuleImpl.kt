/*
 * Wraps two wallet requests that take no parameters. Each method passes an empty map to the
 * matching IWalletApi method and returns its Observable unchanged. mApi is created once per
 * instance from the FrameRequest singleton.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.BankNameBean
import com.vellario.common.beans.WalletBean
import com.vellario.common.net.IWalletApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest
import io.reactivex.Observable

class WalletModuleImpl : BaseModuleImpl() {

    private val mApi = FrameRequest.getInstance().createRequest(IWalletApi::class.java)

    //开通钱包
    fun openWallet(): Observable<BaseResponse<WalletBean>> {
        val map = hashMapOf<String, Any?>()
        return mApi.openWallet(map)
    }

    //查询支持银行名称列表
    fun listBankName(): Observable<BaseResponse<ReturnDataBean<BankNameBean>>> {
        val map = hashMapOf<String, Any?>()
        return mApi.listBankName(map)
    }
}
