/*
 * Declares the vehicle calls: car length reference data, binding and unbinding cars, paged
 * dispatch and order car searches, and reading and updating a car's license, insurance and picture
 * records. Each method returns a ModuleCall that wraps a BaseResponse. Every write call returns a
 * raw JSONObject, and every list-style call except listInsurance wraps its items in a
 * ReturnDataBean. The read and update calls for license, insurance and pictures take the same id.
 * ProxyTarget ties the interface to CarModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.CarBean
import com.vellario.common.beans.CarInsuranceBean
import com.vellario.common.beans.CarLengthBean
import com.vellario.common.beans.SubmitDrivingLicenseBean
import com.vellario.common.beans.SubmitICCardBean
import com.vellario.common.beans.SubmitTransportPermitBean
import com.vellario.common.beans.UpdateCarInfoBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.module.impl.CarModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(CarModuleImpl::class)
interface ICarModule : BaseModule {

    /**
     * 运力长度
     */
    fun listCarLength(): ModuleCall<BaseResponse<ReturnDataBean<CarLengthBean>>>

    /**
     * 绑定车辆
     */
    fun bindCar(
        car: SubmitDrivingLicenseBean,
        gua: SubmitDrivingLicenseBean?,
        transportPermit: SubmitTransportPermitBean?,
        icCard: SubmitICCardBean?
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 获取绑定车辆列表
     */
    fun list(): ModuleCall<BaseResponse<ReturnDataBean<CarBean>>>

    fun unBind(camionId: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 调度车辆列表
     */
    fun listDispatch(
        searchStr: String,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<CarBean>>>

    /**
     * 订单车辆列表
     */
    fun getCarByDispatch(
        orderId: String,
        like: String,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<CarBean>>>

    /**
     * Loads the license data that updateCarLicenseInfo edits; both calls take the same id.
     */
    fun getCarLicenseInfo(id: String): ModuleCall<BaseResponse<UpdateCarInfoBean>>

    /**
     * All nine arguments are non-null Strings covering the main license, the operation permit and
     * the gua entries. Each call therefore carries all of them, and fields that are not being
     * edited still have to be supplied, for example from getCarLicenseInfo.
     */
    fun updateCarLicenseInfo(
        id: String,
        expiringDate: String,
        leftImg: String,
        rightImg: String,
        operationExpiringDate: String,
        img: String,
        guaExpiringDate: String,
        guaLeftImg: String,
        guaRightImg: String
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * listInsurance returns a single CarInsuranceBean, not a ReturnDataBean list, and
     * updateInsurance writes the record for the same id.
     */
    fun listInsurance(id: String): ModuleCall<BaseResponse<CarInsuranceBean>>

    /**
     * insuredAmount and insuredDate are Strings, so the caller formats any amount or date before
     * the call.
     */
    fun updateInsurance(
        id: String,
        insuredAmount: String,
        insuredDate: String,
        insuredCompany: String,
        policyInsuranceImg: String
    ): ModuleCall<BaseResponse<JSONObject>>

    fun listPicture(id: String): ModuleCall<BaseResponse<ReturnDataBean<UploadFileBean>>>

    /**
     * Pictures are passed as one String in bodyDetailsImgs, even though listPicture returns a
     * ReturnDataBean of UploadFileBean items, so the caller must build that String itself.
     */
    fun updatePicture(
        id: String,
        bodyDetailsImgs: String
    ): ModuleCall<BaseResponse<JSONObject>>

}
