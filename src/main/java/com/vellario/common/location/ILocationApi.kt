/*
 * Retrofit declarations for the location service: initSendInfo posts an InitLocationBean as JSON
 * to a fixed relative path, while sendLocationInfo posts location data to a full URL given by the
 * caller. Both return EncryptionResponse wrapped in RequestResponse, the shape BaseApi.dispose
 * consumes.
 */
package com.vellario.common.location

import com.hdgq.locationlib.entity.EncryptionResponse
import com.hdgq.locationlib.entity.LoctationInfoRequest
import com.vellario.common.location.beans.InitLocationBean

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ILocationApi {

    //SDK接入接口
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("ministry-wlhy-exg/sdkPostion/initSendInfo")
    fun initSendInfo(@Body params: InitLocationBean): Observable<RequestResponse<EncryptionResponse>>

    //发送定位信息
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST
    fun sendLocationInfo(@Url url: String,
                         @Body params: LoctationInfoRequest): Observable<RequestResponse<EncryptionResponse>>
}
