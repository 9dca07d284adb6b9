/*
 * Declares Retrofit endpoints for shared reference data: business, goods and vehicle types, goods
 * units, emission standards, banner images, the protocol and the service phone number. Each call
 * POSTs its map as URL query parameters and returns a cold Observable of BaseResponse that sends
 * one request per subscription.
 */
package com.vellario.common.net

import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.EmissionStandardBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.ProtocolBean
import com.vellario.common.beans.ServiceTelBean
import com.vellario.common.beans.UnitBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ICommonApi {

    /**
     * listBusinessType, listGoodsType and loadCarType all yield ReturnDataBean of KeyValueBean, so
     * their results share one shape and differ only by path.
     */
    @POST("app/common/getBusinessType")
    fun listBusinessType(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<KeyValueBean>>>

    /**
     * 获取货物类型
     */
    @POST("app/common/getGoodsType")
    fun listGoodsType(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<KeyValueBean>>>

    /**
     * 获取货物单位
     */
    @POST("app/common/getUnit")
    fun listGoodsUnit(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<UnitBean>>>

    /**
     * 获取车型
     */
    @POST("app/common/getVehicleTypeEnum")
    fun loadCarType(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<KeyValueBean>>>

    /**
     * Emission standards come back as EmissionStandardBean rather than KeyValueBean, so they do
     * not share the key-value shape of the other type lookups.
     */
    @POST("app/common/getCamionEmissionStandard")
    fun loadEmissionStandard(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<EmissionStandardBean>>>

    /**广告图
     * type       1启动页 2首页 3消息
     */
    @POST("app/advert/getAdvert")
    fun getBanner(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<BannerBean>>>

    /**
     * 协议
     */
    @POST("app/common/getProtocol")
    fun getProtocol(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ProtocolBean>>

    /*  获取服务号
     */
    @POST("app/common/getServiceTel")
    fun getServiceTel(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ServiceTelBean>>
}
