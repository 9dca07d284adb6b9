/*
 * Declares the carrier calls: registration, image and SMS codes, ID card and bank card binding,
 * frequent-province settings, and carrier lists and details for orders and dispatch. Each method
 * returns a ModuleCall that wraps a BaseResponse. ProxyTarget ties the interface to
 * CarrierModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.BookPathBean
import com.vellario.common.beans.CarrierBean
import com.vellario.common.beans.CarrierDetailBean
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.PicCodeBean
import com.vellario.common.beans.SubmitIdCardBean
import com.vellario.common.module.impl.CarrierModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(CarrierModuleImpl::class)
interface ICarrierModule : BaseModule {

    fun register(mobile: String, smsCode: String, password: String): ModuleCall<BaseResponse<LoginBean>>

    fun getPicCode(): ModuleCall<BaseResponse<PicCodeBean>>

    /**
     * The arguments imply an order of calls: getPicCode yields a PicCodeBean, getCode takes the
     * picCode together with the mobile, and register then takes the smsCode.
     */
    fun getCode(mobile: String, picCode: String): ModuleCall<BaseResponse<JSONObject>>

    fun bindIdCard(bean: SubmitIdCardBean): ModuleCall<BaseResponse<JSONObject>>

    fun listOftenProvince(): ModuleCall<BaseResponse<BookPathBean>>

    /**
     * The province codes are sent as one String in codeList, and listOftenProvince reads them back
     * as a BookPathBean.
     */
    fun saveOftenProvince(codeList: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 承运商列表
     */
    fun list(): ModuleCall<BaseResponse<ReturnDataBean<CarrierBean>>>

    /**
     * 订单-承运商列表
     */
    fun listFromOrder(
        orderId: String,
        like: String,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<CarrierBean>>>

    /**
     * 调度-承运商列表
     */
    fun listDispatch(
        like: String,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<CarrierBean>>>

    /**
     * 调度-承运商详情
     */
    fun detailDispatch(carrierId: String): ModuleCall<BaseResponse<CarrierDetailBean>>

    fun unBind(id: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * All five fields are non-null Strings, including cardNo, so card numbers stay as text and
     * keep any leading zeros.
     */
    fun bindBank(
        cardHolder: String,
        bankId: String,
        bankName: String,
        depositBank: String,
        cardNo: String
    ): ModuleCall<BaseResponse<JSONObject>>
}
