/*
 * Declares the Retrofit endpoints for carrier accounts: registration with SMS and picture
 * verification codes, identity and bank-card binding, and frequently run provinces. It also lists
 * carriers for a driver, for dispatch or from an order, and handles driver unbinding. Each method
 * POSTs its map as URL query parameters and returns a cold Observable. The request goes out on
 * subscription and again for each further subscriber.
 */
package com.vellario.common.net

import com.vellario.common.beans.BookPathBean
import com.vellario.common.beans.CarrierBean
import com.vellario.common.beans.CarrierDetailBean
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.PicCodeBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Three paths, list, listDispatch and listFromOrder, return the same ReturnDataBean of
 * CarrierBean. Action calls such as bindBank, bindIdCard, getCode, saveOftenProvince and unBind
 * return a bare JSONObject with no typed payload. listOftenProvince reads the routes as a
 * BookPathBean, and saveOftenProvince writes them back on a separate path.
 */
interface ICarrierApi {

    /**
     * 绑定银行卡
     * bankAccount        银行账号
     * bankName           银行名称
     * carrierContacts    承运商联系人
     * carrierId           绑定承运商时需要
     * idCard             上传身份证照片成功后返回的图片url
     */
    @POST("app/carrier/addBank")
    fun bindBank(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     *  信息
     */
    @POST("app/carrier/add")
    fun bindIdCard(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>


    /**
     *  调度  -   添加车辆
     */
    @POST("app/carrier/affiliationCarrier")
    fun detailDispatch(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<CarrierDetailBean>>

    /**
     * 获取验证码
     */
    @POST("app/register/sendCodeByRegister")
    fun getCode(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>


    /**
     * 获取图片验证码
     */
    @POST("app/register/getCodePic")
    fun getPicCode(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<PicCodeBean>>

    /**
     * 挂靠承运商列表
     * (类型 driver 司机, carrier  承运商 , common  普通)
     * type             common   // type  通过前缀值，分页
     * typeValue    司机id
     */
    @POST("app/driver/myCarrier")
    fun list(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<CarrierBean>>>


    /**
     * （调度 > 配载 ）  /   承运商 > 车辆
     * 承运商列表
     */
    @POST("app/carrier/carrierList")
    fun listDispatch(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<CarrierBean>>>

    /**
     * （订单进行配载时使用） 从订单中获取承运商列表
     * pageNum
     * pageSize
     * orderId       订单id
     */
    @POST("app/orderWaybill/getCarrierList")
    fun listFromOrder(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<CarrierBean>>>

    /**获取用户常跑线路
     * type           standard:标准版
     */
    @POST("app/carrier/getProvince")
    fun listOftenProvince(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<BookPathBean>>


    /**
     * Unlike the other write calls here, registration returns a LoginBean rather than a
     * JSONObject, so a successful sign-up carries login data in its response.
     */
    @POST("app/register/registerCarrier")
    fun register(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<LoginBean>>

    /** 保存用户常跑线路
     */
    @POST("app/carrier/subscription")
    fun saveOftenProvince(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>



    /**
     * 解绑司机
     * operateId             承运商id
     * idCard             司机身份证号
     * trailerId            挂车id
     */
    @POST("app/driver/acceptOrRefuse")
    fun unBind(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

}
