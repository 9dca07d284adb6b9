/*
 * Declares the Retrofit endpoints for freight reconciliation bills and their payment records.
 * Carrier-side calls use paths under app/carrierBill and client-side calls use paths under
 * app/clientBill. Each method sends a POST whose arguments travel as URL query parameters built
 * from the map. It returns a cold RxJava Observable, so nothing is sent until subscription, and
 * each new subscriber sends the request again.
 */
package com.vellario.common.net

import com.vellario.common.beans.BillBean
import com.vellario.common.beans.BillCollectBean
import com.vellario.common.beans.BillCollectRecordBean
import com.vellario.common.beans.BillListBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Retrofit turns each map entry into one query parameter using the value's string form, so a map
 * of type to 99 and status to 0 adds type=99 and status=0 to the URL. A null value is rejected
 * with an IllegalArgumentException when the request is built, so the map may hold only keys that
 * have values.
 */
interface IBillApi {

    /**运费对账单列表
     * type          1 运单 99 全部
     * status        0 对账单生成成功 未支付 1 已支付
     * carrierId     承运商ID
     * offset
     * limit
     */
    @POST("app/carrierBill/carrierCostList")
    fun list(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<BillListBean>>


    /** 应回款列表
     * type          1 运单 99全部
     * carrierId     承运商Id
     * offset         偏移量
     * limit
     */
    @POST("app/carrierBill/carrierPayList")
    fun listCollect(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<BillCollectBean>>

    /**
     * 已回款列表
     */
    @POST("app/clientBill/clientPayList")
    fun listHasPay(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<BillCollectBean>>

    /**
     * 运费对账单列表
     */
    @POST("app/clientBill/clientCostList")
    fun listHasReconciliation(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<BillListBean>>

    /**
     * 运费对账单--包含运单
     * type   1 确认对账 2 回款  多个的时候用英文逗号（,）隔开
     */
    @POST("app/carrierBill/carrierBillItem")
    fun listIncludeWaybill(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<BillBean>>>

    /**
     * 业主端运费对账单--包含运单
     */
    @POST("app/clientBill/clientBillItem")
    fun listIncludeWaybillByClient(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<BillBean>>>

    /**
     * 已付回款记录（应收账单已回款流水）
     */
    @POST("app/carrierBill/carrierBillRecord")
    fun listRecord(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<BillCollectRecordBean>>>

    /**
     * Client-side counterpart of listRecord, with the same result shape but read from the
     * clientBill path.
     */
    @POST("app/clientBill/clientBillRecord")
    fun listRecordByClient(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<BillCollectRecordBean>>>

    /**
     * 运费对账单-通过
     * addressId
     * type
     * status
     */
    @POST("app/carrierBill/choice")
    fun pass(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     * Posts to the same choice path as pass, so only the values the caller puts in the map decide
     * whether a bill is approved or refused.
     */
    @POST("app/carrierBill/choice")
    fun refuse(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>
}
