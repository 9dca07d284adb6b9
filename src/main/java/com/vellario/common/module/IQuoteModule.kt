/*
 * Declares two quote calls: a paged inquiry list filtered by an Int type, and quote, which submits
 * a price String for an inquiry id. ProxyTarget ties the interface to QuoteModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.InquiryPriceBean
import com.vellario.common.module.impl.QuoteModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(QuoteModuleImpl::class)
interface IQuoteModule : BaseModule {

    fun list(type: Int, pageNo: Int, pageSize: Int): ModuleCall<BaseResponse<ReturnDataBean<InquiryPriceBean>>>

    fun quote(id: String, price: String): ModuleCall<BaseResponse<JSONObject>>
}
