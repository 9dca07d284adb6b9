/*
 * Declares one Retrofit endpoint that POSTs a query-parameter map and emits a ReturnDataBean of
 * ClientBean entries through a cold Observable.
 */
package com.vellario.common.net

import com.vellario.common.beans.ClientBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.POST
import retrofit2.http.QueryMap

interface IClientApi {


    /**  业主列表
     *
     */
    @POST("app/client/index")
    fun list(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<ClientBean>>>
}
