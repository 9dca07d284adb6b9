package com.vellario.common.net

import com.vellario.common.beans.DriverBean
import com.vellario.common.beans.DriverLicenseInfoBean
import com.vellario.common.beans.IsHasCarrierBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Driver endpoints, used from both the carrier side and the driver side. Per its notes,
 * isHasCarrierInvite is checked before bindMyselfToDriver, because a user who already has a
 * carrier cannot bind himself as driver. unBind answers both bind and unbind requests, so isAgree
 * alone decides the outcome. listDispatch's status takes letters, sent as strings. Keys marked
 * optional, such as idCard or driverRole, are left out rather than set to null.
 */
interface IDriverApi {

    /**绑定司机
     * pageNum
     * pageSize
     * carrierId             承运商id
     *  tel               接收短信的手机号
     */
    @POST("app/driver/inviteDriver")
    fun bind(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>


    /**
     * 修改司机信息 运输证 ，身份证
     * idCard        司机身份证号   非必填
     * trailerId      挂车id
     * driverPhone    司机手机号
     * images       行驶证上传的图片
     */
    @POST("app/driver/updateDriverInfo")
    fun bindDriverLicense(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>


    /**
     * 将自己升级为司机（自己绑定自己为司机）
     * carrierId           自己作为承运商的id
     * idCard            自己的身份证号
     */
    @POST("app/driver/carrierUpgradeCarrierAndDriver")
    fun bindMyselfToDriver(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>


    /**获取司机证件信息
     * camionId          车辆id
     */
    @POST("app/user/driverInfo")
    fun getDriverLicenseInfo(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<DriverLicenseInfoBean>>


    /**
     * 待处理邀请列表
     * typeValue       userId
     * pageNum
     * pageSize
     */
    @POST("app/driver/driverAcceptOrRefuse")
    fun handleInvite(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     * 是否有自己的承运商（绑定自己为司机时，需要先判断自己是否有承运商，有-不可绑定  无-可以绑定；类型（common普通 ，carrier承运商，driver司机））
     * type          common
     * typeValue    自己的id
     */
    @POST("app/driver/getPendingCarrierInfo")
    fun isHasCarrierInvite(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<IsHasCarrierBean>>

    /**司机列表  (类型 driver 司机，carrier承运商，common普通)
     * type       common      // type  用前缀值，分页
     * typeValue  userId
     * driverRole 非必传 (集合中为空 类型（1司机，2自由司机，3挂靠）)`
     */
    @POST("app/carrier/myDriver")
    fun list(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<DriverBean>>>

    /**
     * （调度 > 配载 ）  /   承运商 > 司机
     * 司机列表
     * carrierId     承运商id
     * name
     * pageNum
     * pageSize
     * status        司机当前状态 S：超速，Z：疲劳驾驶，W：未打卡
     */
    @POST("app/carrier/driverList")
    fun listDispatch(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<DriverBean>>>

    /**
     * 同意 / 拒绝接收和解绑等通知消息
     * isAgree             是否同意  0司机解绑请求/承运商发起的绑定请求  1拒绝挂靠 2同意挂靠
     * typeValue
     * type
     */
    @POST("app/driver/carrierRefuse")
    fun unBind(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     *修改司机证件有效期
     *
     *   certificateType      1 驾驶证 2 运输证 3 从业资格证（未做）
     *   carrierId             承运商id
     *   certificateType     证件类型（1驾驶证，2运输证，3从业资格证）
     *   driverCardNo        驾驶证号
     *   trailerId           挂车id
     *   effectDate          有效期到
     *   recordNumber        档案编号
     *   images              身份证url
     */
    @POST("app/driver/editDriverExpiring")
    fun updateDriverLicense(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>
}
