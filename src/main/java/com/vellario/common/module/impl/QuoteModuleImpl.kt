/*
 * Wraps the two IQuoteApi requests. Each method copies its arguments into a new map and returns
 * mApi's Observable unchanged.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.InquiryPriceBean
import com.vellario.common.net.IQuoteApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest
import io.reactivex.Observable
import org.json.JSONObject

class QuoteModuleImpl : BaseModuleImpl() {

    private val mApi = FrameRequest.getInstance().createRequest(IQuoteApi::class.java)

    //货主请询价列表
    fun list(type: Int, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<InquiryPriceBean>>> {
        val map = hashMapOf<String, Any?>()
        map["type"] = type
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.list(map)
    }

    //提交车主报价
    fun quote(id: String, price: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        map["id"] = id
        // price is sent as a String, so any number formatting or range check has to happen before
        // this call.
        map["price"] = price
        return mApi.quote(map)
    }
}
