package com.vellario.common.net

import com.vellario.common.beans.InquiryPriceBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Inquiry and quotation endpoints. list pages by offset and limit, not pageNum and pageSize. Per
 * its notes, status 1 (inquiry finished) is sent with type 0. quote is posted once per
 * subscription.
 */
interface IQuoteApi {

    /**
     * 询价信息列表
     * status                 0是询价中，1询价完成(传类型0)
     * type                   0未报价，1报价
     * userId                 用户id
     * offset
     * limit
     */
    @POST("app/enquiryPrice/enquiryPriceList")
    fun list(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<InquiryPriceBean>>>


    /**
     * 承运商报价（单个报价）
     * camionNumber          车辆数量
     * demandSource          货源详情
     * enquirePriceId        询价信息id
     * freightCost           运费
     * goodsVolume           货物方量
     * isFixed=0             是否一口价
     * offerType             报价单位
     * offset
     * limit
     */
    @POST("app/enquiryPrice/enquiryPrice")
    fun quote(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>




}
