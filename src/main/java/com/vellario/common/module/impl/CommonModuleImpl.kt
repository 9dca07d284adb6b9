/*
 * Fetches shared reference data through ICommonApi, with one method per lookup list, protocol text
 * or service phone. Every method builds a fresh map and returns mApi's Observable unchanged. All
 * maps are empty except the one in getProtocol, which adds its type argument.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.EmissionStandardBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.ProtocolBean
import com.vellario.common.beans.ServiceTelBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.net.ICommonApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest

import io.reactivex.Observable

import java.util.HashMap

class CommonModuleImpl : BaseModuleImpl() {

    /**
     * Created once per instance and shared by all eight methods.
     */
    private val mApi = FrameRequest.getInstance().createRequest(ICommonApi::class.java)

    //获取banner
    fun getBanner(): Observable<BaseResponse<ReturnDataBean<BannerBean>>> {
        val map = HashMap<String,Any?>()
        return mApi.getBanner(map)
    }

    //获取车型列表
    fun loadCarType(): Observable<BaseResponse<ReturnDataBean<KeyValueBean>>> {
        val map = HashMap<String,Any?>()
        return mApi.loadCarType(map)
    }

    //获取排放标准列表
    fun loadEmissionStandard(): Observable<BaseResponse<ReturnDataBean<EmissionStandardBean>>> {
        val map = HashMap<String,Any?>()
        return mApi.loadEmissionStandard(map)
    }

    //获取业务类型列表
    fun getBusinessType(): Observable<BaseResponse<ReturnDataBean<KeyValueBean>>> {
        val map = HashMap<String,Any?>()
        // The public name differs from the API method: getBusinessType calls listBusinessType, and
        // loadGoodsType and loadGoodsUnit below likewise map to list* methods.
        return mApi.listBusinessType(map)
    }

    //加载货物类型
    fun loadGoodsType(): Observable<BaseResponse<ReturnDataBean<KeyValueBean>>> {
        val map = HashMap<String,Any?>()
        return mApi.listGoodsType(map)
    }

    //加载货物单位
    fun loadGoodsUnit(): Observable<BaseResponse<ReturnDataBean<UnitBean>>> {
        val map = HashMap<String,Any?>()
        return mApi.listGoodsUnit(map)
    }

    //加载协议
    fun getProtocol(type : Int): Observable<BaseResponse<ProtocolBean>> {
        val map = HashMap<String,Any?>()
        // type is sent as an Int without validation; which protocol each value selects is decided
        // outside this class.
        map["type"] = type
        return mApi.getProtocol(map)
    }

    //加载客服电话
    fun getServiceTel(): Observable<BaseResponse<ServiceTelBean>> {
        val map = HashMap<String,Any?>()
        return mApi.getServiceTel(map)
    }

}
