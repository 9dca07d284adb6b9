/*
 * Declares the Retrofit endpoints for vehicles: binding and unbinding, listing them for a carrier
 * or for dispatch, and reading licence details and length options. It also reads and updates
 * insurance, licence and detail photos. Each call POSTs its map as URL query parameters and yields
 * a cold Observable of BaseResponse that sends the request once per subscription. Binding,
 * unbinding and update calls wrap a JSONObject. Queries wrap typed beans, and results with several
 * items come inside ReturnDataBean.
 */
package com.vellario.common.net

import com.vellario.common.beans.CarBean
import com.vellario.common.beans.CarInsuranceBean
import com.vellario.common.beans.CarLengthBean
import com.vellario.common.beans.UpdateCarInfoBean
import com.vellario.common.beans.UploadFileBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * getCarByDispatch, list and listDispatch all return ReturnDataBean of CarBean but use different
 * paths and keys. Values are sent through their string form, so the type 00 that listDispatch
 * expects must be put in the map as the string "00", because an Int 0 would reach the URL as
 * type=0. Reads and writes come in pairs on separate paths: listInsurance with updateInsurance,
 * listPicture with updatePicture, and getCarLicenseInfo with updateCarLicenseInfo.
 */
interface ICarApi {

    /**
     * 绑定车辆
     * pageNum
     * pageSize
     * camionBlong        车牌号
     * tel
     */
    @POST("app/camion/addCamion")
    fun bindCar(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     * 调度时 获取承运商下的车辆列表
     * driverId            司机id
     * name                车牌号  非必传
     * pageNum
     * pageSize
     * type                1 全部 2专线车  3挂靠车
     */
    @POST("app/orderWaybill/getCamionList")
    fun getCarByDispatch(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<CarBean>>>

    /*
     * 上传行驶证获取车辆信息
     */
    @POST("app/camion/getCamionInfo")
    fun getCarLicenseInfo(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<UpdateCarInfoBean>>

    /**
     * 车辆列表
     */
    @POST("app/camion/myCamion")
    fun list(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<CarBean>>>

    /**车长车型
     */
    @POST("app/common/camionLength")
    fun listCarLength(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<CarLengthBean>>>

    /**
     * （调度 > 配载 ）  /   承运商 > 车辆
     * 车辆列表
     * type               type=00 调度下的车辆列表
     * carrierId     承运商id
     */
    @POST("app/carrier/camionList")
    fun listDispatch(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<CarBean>>>

    /*
       保险
     */
    @POST("app/camion/camionInsured")
    fun listInsurance(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<CarInsuranceBean>>



    /**详情图片
     */
    @POST("app/camion/camionDetailsImg")
    fun listPicture(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<UploadFileBean>>>


    /**
     * 解绑车辆  type 解绑类型 1 承运商 2个人
     * camionId
     * type
     */
    @POST("app/camion/unbindCamion")
    fun unBind(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     * 修改车辆信息（行驶证）
     * tel
     * camionId             车辆id
     * images               行驶证正本，副本照片
     */
    @POST("app/camion/editCamionExpiring")
    fun updateCarLicenseInfo(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>


    /*
        修改保险
     */
    @POST("app/camion/updateInsured")
    fun updateInsurance(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /*
      修改照片
   */
    @POST("app/camion/updateDetailsImg")
    fun updatePicture(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

}
