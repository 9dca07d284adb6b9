/*
 * Declares the bill calls: paged bill lists, paid, reconciled and collected lists, record and
 * waybill lookups for one bill, and the pass and refuse actions. Each method returns a ModuleCall
 * that wraps a BaseResponse of its result type. The ProxyTarget annotation ties the interface to
 * BillModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.BillBean
import com.vellario.common.beans.BillCollectBean
import com.vellario.common.beans.BillCollectRecordBean
import com.vellario.common.beans.BillListBean
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.module.impl.BillModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(BillModuleImpl::class)
interface IBillModule : BaseModule {

    /**
     * filter defaults to null, so callers may leave it out. Kotlin does not let an override
     * restate a default, so the null default declared here is the one in effect.
     */
    fun list(
        type: Int,
        pageNo: Int,
        pageSize: Int,
        filter: WaybillFilterBean? = null
    ): ModuleCall<BaseResponse<BillListBean>>

    fun listHasPay(
        date: String,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<BillCollectBean>>

    fun listHasReconciliation(
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<BillListBean>>

    fun listCollect(
        date: String,
        pageNo: Int,
        pageSize: Int,
        filter: WaybillFilterBean? = null
    ): ModuleCall<BaseResponse<BillCollectBean>>

    fun listRecord(
        userType: Int,
        id: String
    ): ModuleCall<BaseResponse<ReturnDataBean<BillCollectRecordBean>>>

    fun listIncludeWaybill(
        userType: Int,
        id: String
    ): ModuleCall<BaseResponse<ReturnDataBean<BillBean>>>

    /**
     * pass and refuse take only the bill id and return a raw JSONObject instead of a typed bean,
     * so callers read any result fields by key.
     */
    fun pass(id: String): ModuleCall<BaseResponse<JSONObject>>

    fun refuse(id: String): ModuleCall<BaseResponse<JSONObject>>
}
