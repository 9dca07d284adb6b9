/*
 * Declares the Retrofit endpoints for waybills: lists and details by role, taking or rejecting
 * orders, pick-up and receipt check-ins and bills, abnormal reports, complaints, evaluations,
 * agreements, track uploads and workbench figures. Every method except getAllOrderInTransit posts
 * a map as URL query parameters; that last one sends a single boolean query parameter instead.
 * Each call returns an RxJava Observable that issues the request when subscribed and emits
 * BaseResponse. Its payload is a bean, a ReturnDataBean wrapping a bean or String type, or a
 * JSONObject, which gives callers no typed fields.
 */
package com.vellario.common.net

import com.vellario.common.beans.AbnormalBean
import com.vellario.common.beans.AgreementBean
import com.vellario.common.beans.CarrierWorkbenchBean
import com.vellario.common.beans.ComplaintBean
import com.vellario.common.beans.ComplaintTypeBean
import com.vellario.common.beans.EvaluationDataBean
import com.vellario.common.beans.SubsidyBean
import com.vellario.common.beans.TrackMapBean
import com.vellario.common.beans.TransportBillBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.beans.WaybillDetailBean
import com.vellario.common.beans.WaybillDto
import com.vellario.common.beans.WaybillNewNumBean
import com.vellario.common.beans.WaybillPickUpInfoBean
import com.vellario.common.beans.WaybillProgressBean
import com.vellario.common.beans.WaybillSignInfoBean
import com.vellario.common.beans.WaybillStatisticsBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import io.reactivex.Observable
import org.json.JSONObject
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import java.util.HashMap

/**
 * All map parameters are typed HashMap<String, Any?>, yet Retrofit rejects null values in a query
 * map at call time. Every entry must therefore be non-null before the request is built, and values
 * are sent in their string form.
 */
interface IWaybillApi {

    /**
     * Returns a ReturnDataBean of AbnormalBean, while uploadAbnormal below gets back only a
     * JSONObject payload.
     */
    @POST("app/common/getAbnormal")
    fun getAbnormal(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<AbnormalBean>>>

    @POST("app/orderWaybill/addAbnormal")
    fun uploadAbnormal(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    /**
     * Returns a single TrackMapBean. getTrackInfo posts to a different path and returns a
     * ReturnDataBean of WaybillProgressBean instead.
     */
    @POST("app/orderWaybill/getTrackMap")
    fun getTrackMap(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<TrackMapBean>>

    @POST("app/orderWaybill/getComplaint")
    fun getComplaint(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<ComplaintTypeBean>>>
    @POST("app/orderWaybill/saveComplaint")
    fun submitComplaint(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/orderTaking")
    fun receiveOrder(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/orderReject")
    fun refuseOrder(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/getEvaluation")
    fun getEvaluation(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<EvaluationDataBean>>
    /**
     * Shares the WaybillSignInfoBean result type with getSignInfo, though the two post to
     * different paths.
     */
    @POST("app/orderWaybill/getReceiveSignAndtEvaluation")
    fun getSignEvaluationInfo(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillSignInfoBean>>

    @POST("app/orderWaybill/addSendBill")
    fun uploadPickUp(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>
    @POST("app/orderWaybill/saveEvaluationOfSend")
    fun evaluateDriver(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>
    @POST("app/orderWaybill/getSendBillData")
    fun getPickUpInfo(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillPickUpInfoBean>>

    @POST("app/orderWaybill/cancel")
    fun cancel(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/getCostType")
    fun getSubsidyType(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<SubsidyBean>>

    @POST("app/orderWaybill/addReceiveBill")
    fun uploadSign(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/receiveCheckIn")
    fun signOfReceive(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/getReceiveBillData")
    fun getSignInfo(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillSignInfoBean>>

    @POST("app/driver/evaluateSend")
    fun evaluateConsignor(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/driver/complaintList")
    fun getMyComplaint(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<ComplaintBean>>>

    /**
     * The four detail methods all return WaybillDetailBean and differ only in path (receive,
     * dispatch, client-and-send, driver). They are interchangeable at the type level, so picking
     * the path is left to the caller.
     */
    @POST("app/orderWaybill/getOrderWaybillOfReceive")
    fun detailByReceive(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillDetailBean>>

    @POST("app/orderWaybill/getOrderWaybill")
    fun detailByDispatch(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillDetailBean>>

    @POST("app/orderWaybill/getOrderWaybillOfClientAndSend")
    fun detailByClient(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillDetailBean>>

    @POST("app/orderWaybill/getOrderWaybillOfDriver")
    fun detailByDriver(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillDetailBean>>

    @POST("app/orderWaybill/driverConfirmAgreement")
    fun confirmProtocol(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    /**
     * The payload is a ReturnDataBean of plain String values rather than beans.
     */
    @POST("app/orderWaybill/getTransitWaybillIdOfDriver")
    fun requestTransporting(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<String>>>

    @POST("app/orderWaybill/getAgreement")
    fun getTransportProtocol(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<AgreementBean>>

    /**
     * Saves through a map and gets only a JSONObject payload; getTransportBill posts to a separate
     * path and returns a ReturnDataBean of TransportBillBean.
     */
    @POST("app/orderWaybill/saveOrderWaybillReceipt")
    fun saveTransportBill(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/staffAudit")
    fun reviewPickUp(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/getOrderWaybillReceiptList")
    fun getTransportBill(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<TransportBillBean>>>

    @POST("app/orderWaybill/setExpectTime")
    fun setArriveTime(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/signEvaluationAfterReceive")
    fun confirmSign(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    /**
     * One of three app/workbench endpoints, together with getStatistics and loadNewNumber. Each
     * returns its own bean type: CarrierWorkbenchBean, WaybillStatisticsBean and
     * WaybillNewNumBean.
     */
    @POST("app/workbench/driver")
    fun getCarrierWorkbench(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<CarrierWorkbenchBean>>

    @POST("app/orderWaybill/addTrack")
    fun uploadLocation(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/sendCheckIn")
    fun signOfPickUp(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/orderWaybill/getTrackInfo")
    fun getTrackInfo(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<WaybillProgressBean>>>

    @POST("app/workbench/client")
    fun getStatistics(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillStatisticsBean>>

    /**
     * The four list methods all return ReturnDataBean of WaybillBean and differ only in path:
     * receive, dispatch, driver, and send-and-client.
     */
    @POST("app/orderWaybill/getListOfReceive")
    fun listByReceive(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<WaybillBean>>>

    @POST("app/orderWaybill/getList")
    fun listByDispatch(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<WaybillBean>>>

    @POST("app/orderWaybill/getListOfDriver")
    fun listByDriver(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<WaybillBean>>>

    @POST("app/orderWaybill/getListOfSendAndClient")
    fun listByClient(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<WaybillBean>>>

    @POST("app/workbench/staff")
    fun loadNewNumber(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<WaybillNewNumBean>>

    @POST("app/orderWaybill/getOrderWaybillNo")
    fun getAllOrderInTransit(@Query("otherOrder") flag:Boolean): Observable<BaseResponse<ReturnDataBean<WaybillDto>>>
}
