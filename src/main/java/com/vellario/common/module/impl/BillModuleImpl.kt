/*
 * Turns billing requests into flat HashMap parameter maps and hands each one to the matching
 * IBillApi method. The Observable it gets back is returned unchanged, and this class adds no
 * transformation, caching or error handling. The only state is the API proxy held in mApi, which
 * every method shares, so calls carry no required order. The two listing methods share a
 * filter-to-map block, and two lookups switch endpoints on userType.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.BillBean
import com.vellario.common.beans.BillCollectBean
import com.vellario.common.beans.BillCollectRecordBean
import com.vellario.common.beans.BillListBean
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.net.IBillApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

class BillModuleImpl : BaseModuleImpl() {

    /**
     * Built once per module instance from the IBillApi interface through FrameRequest, then reused
     * by every method below.
     */
    private val mApi =
        FrameRequest.instance.createRequest(IBillApi::class.java)

    fun list(
        type: Int, pageNo: Int, pageSize: Int, filter: WaybillFilterBean?
    ): Observable<BaseResponse<BillListBean>> {

        val map = HashMap<String, Any?>()
        map["type"] = type
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize

        // A null filter adds no location or date keys at all. A non-null filter always adds all
        // eight keys, with empty strings for unset parts. For example, a filter with only
        // sendProvince set still sends sendCity = "" and endDate = "". Note that beginTime and
        // endTime travel under the keys startDate and endDate.
        filter?.let {
            map["sendProvince"] = it.sendProvince?.value ?: ""
            map["sendCity"] = it.sendCity?.value ?: ""
            map["sendDistrict"] = it.sendDistrict?.value ?: ""
            map["receiveProvince"] = it.receiveProvince?.value ?: ""
            map["receiveCity"] = it.receiveCity?.value ?: ""
            map["receiveDistrict"] = it.receiveDistrict?.value ?: ""
            map["startDate"] = it.beginTime ?: ""
            map["endDate"] = it.endTime ?: ""
        }

        return mApi.list(map)
    }

    fun listCollect(
        date: String, pageNo: Int, pageSize: Int, filter: WaybillFilterBean? = null
    ): Observable<BaseResponse<BillCollectBean>> {

        val map = HashMap<String, Any?>()
        map["date"] = date
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize

        // Same eight-key block as in list. The two copies must be kept in step when the filter
        // bean or the server keys change.
        filter?.let {
            map["sendProvince"] = it.sendProvince?.value ?: ""
            map["sendCity"] = it.sendCity?.value ?: ""
            map["sendDistrict"] = it.sendDistrict?.value ?: ""
            map["receiveProvince"] = it.receiveProvince?.value ?: ""
            map["receiveCity"] = it.receiveCity?.value ?: ""
            map["receiveDistrict"] = it.receiveDistrict?.value ?: ""
            map["startDate"] = it.beginTime ?: ""
            map["endDate"] = it.endTime ?: ""
        }

        return mApi.listCollect(map)
    }

    fun listIncludeWaybill(
        userType:Int,
        id: String
    ): Observable<BaseResponse<ReturnDataBean<BillBean>>> {

        val map = HashMap<String, Any?>()
        map["id"] = id

        // 用户类型 7 走客户接口
        return if (userType == 7)
            mApi.listIncludeWaybillByClient(map)
        else
            mApi.listIncludeWaybill(map)
    }

    fun refuse(id: String): Observable<BaseResponse<JSONObject>> {

        val map = HashMap<String, Any?>()
        map["id"] = id
        // refuse and pass build the same id map and differ only in the fixed status value (3 here,
        // 1 in pass) and the endpoint they call.
        map["status"] = 3

        return mApi.refuse(map)
    }

    fun pass(id: String): Observable<BaseResponse<JSONObject>> {

        val map = HashMap<String, Any?>()
        map["id"] = id
        map["status"] = 1

        return mApi.pass(map)
    }

    fun listRecord(
        userType:Int,
        id:String
    ): Observable<BaseResponse<ReturnDataBean<BillCollectRecordBean>>> {

        val map = HashMap<String, Any?>()
        map["id"] = id

        // The same userType rule as listIncludeWaybill applies here. Exactly 7 routes to
        // listRecordByClient, and any other value uses listRecord.
        return if (userType == 7)
            mApi.listRecordByClient(map)
        else
            mApi.listRecord(map)
    }

    fun listHasReconciliation(
        pageNo: Int, pageSize: Int
    ): Observable<BaseResponse<BillListBean>> {

        // This endpoint takes paging only: no type, date or filter keys are sent.
        val map = HashMap<String, Any?>()
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize

        return mApi.listHasReconciliation(map)
    }

    fun listHasPay(
        date: String, pageNo: Int, pageSize: Int
    ): Observable<BaseResponse<BillCollectBean>> {

        val map = HashMap<String, Any?>()
        map["date"] = date
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize

        return mApi.listHasPay(map)
    }
}
