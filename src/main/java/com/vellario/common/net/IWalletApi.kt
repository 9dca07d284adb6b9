/*
 * Declares two Retrofit wallet endpoints, one yielding WalletBean and one a ReturnDataBean of
 * BankNameBean. Both post their map as query parameters and return an Observable that requests on
 * subscription.
 */
package com.vellario.common.net

import com.vellario.common.beans.BankNameBean
import com.vellario.common.beans.WalletBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.QueryMap
import java.util.HashMap

/**
 * 钱包
 */
interface IWalletApi {

    @POST("app/baofoo/diyLogin")
    fun openWallet(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WalletBean>>

    @POST("app/common/getBank")
    fun listBankName(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<BankNameBean>>>
}
