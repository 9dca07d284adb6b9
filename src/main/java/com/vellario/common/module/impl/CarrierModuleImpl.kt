/*
 * Wraps the carrier calls of ICarrierApi: each method builds a new HashMap of request fields from
 * its arguments, passes it to the matching mApi method, and returns that Observable without
 * subscribing to it or transforming it. The only state the methods share is mApi, which is created
 * once per instance. No method checks its inputs or depends on another being called first, so any
 * validation or ordering is left to callers and the server.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.BookPathBean
import com.vellario.common.beans.CarrierBean
import com.vellario.common.beans.CarrierDetailBean
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.PicCodeBean
import com.vellario.common.beans.SubmitIdCardBean
import com.vellario.common.net.ICarrierApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

class CarrierModuleImpl : BaseModuleImpl() {

    /**
     * Built once when the module is constructed and reused by every method below.
     */
    private val mApi = FrameRequest.getInstance().createRequest(ICarrierApi::class.java)

    //获取承运商列表
    fun list(): Observable<BaseResponse<ReturnDataBean<CarrierBean>>> {
        // An empty map is still sent, because every mApi method takes a parameter map.
        val map = HashMap<String, Any?>()
        return mApi.list(map)
    }

    //解除承运商绑定
    fun unBind(id: String): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        map["id"] = id
        // The status is fixed to 0 here, so callers cannot pick another value;
        // DriverModuleImpl.unBind uses the same key with 2.
        map["status"] = 0
        return mApi.unBind(map)
    }


    //获取图形验证码
    fun getPicCode(): Observable<BaseResponse<PicCodeBean>> {
        val map = HashMap<String, Any?>()
        return mApi.getPicCode(map)
    }

    //获取注册短信验证码
    fun getCode(mobile: String,picCode: String): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        map["mobile"] = mobile
        map["picCode"] = picCode
        return mApi.getCode(map)
    }

    //注册承运商
    fun register(mobile: String, smsCode: String, password: String): Observable<BaseResponse<LoginBean>> {
        val map = HashMap<String, Any?>()
        map["mobile"] = mobile
        map["smsCode"] = smsCode
        map["password"] = password
        return mApi.register(map)
    }

    //承运商绑定身份证
    fun bindIdCard(bean : SubmitIdCardBean): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        // Nullable bean fields fall back to an empty string so every key is always present; a null
        // name, for example, is sent as "".
        map["cardFrontImg"] = bean.cardFrontImg ?: ""
        map["cardBackImg"] = bean.cardBackImg ?: ""
        map["takeCardImg"] = bean.takeCardImg ?: ""
        map["name"] = bean.name ?: ""
        map["identityCard"] = bean.identityCard ?: ""
        // gender is copied as it is, without the empty-string fallback the other fields get.
        map["gender"] = bean.gender
        map["nation"] = bean.nation ?: ""
        map["address"] = bean.address ?: ""
        map["effectiveDate"] = bean.effectiveDate ?: ""
        map["expiryDate"] = bean.expiryDate ?: ""
        return mApi.bindIdCard(map)
    }

    //承运商绑定银行卡
    fun bindBank(cardHolder: String, bankId: String,bankName:String,depositBank:String,cardNo:String): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        map["cardHolder"] = cardHolder
        map["bankId"] = bankId
        map["bankName"] = bankName
        map["cardNo"] = cardNo
        map["depositBank"] = depositBank
        return mApi.bindBank(map)
    }

    //获取常跑地区
    fun listOftenProvince(): Observable<BaseResponse<BookPathBean>> {
        val map = HashMap<String, Any?>()
        return mApi.listOftenProvince(map)
    }

    //保存常跑地区
    fun saveOftenProvince(codeList: String): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        // The string is forwarded untouched, so callers must already have joined the codes into
        // the format the server expects.
        map["codeList"] = codeList
        return mApi.saveOftenProvince(map)
    }

    //分页获取承运商列表
    fun listDispatch(like: String, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<CarrierBean>>> {
        val map = HashMap<String, Any?>()
        map["like"] = like
        // Paging values are not range-checked, so a pageNo of 0 or a negative pageSize reaches the
        // server unchanged.
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listDispatch(map)
    }

    //获取承运商详情
    fun detailDispatch(carrierId : String): Observable<BaseResponse<CarrierDetailBean>> {
        val map = HashMap<String, Any?>()
        map["carrierId"] = carrierId
        return mApi.detailDispatch(map)
    }

    //按订单分页获取承运商列表
    fun listFromOrder(orderId: String,like: String, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<CarrierBean>>> {
        val map = HashMap<String, Any?>()
        // Sends the same like, pageNo and pageSize fields as listDispatch, with orderId added as
        // an extra key.
        map["orderId"] = orderId
        map["like"] = like
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listFromOrder(map)
    }

}
