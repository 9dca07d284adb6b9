/*
 * Wraps the waybill network API for the rest of the app. Each public method packs its arguments
 * into a new HashMap of request parameters and returns the Observable from the matching
 * IWaybillApi call. The only state is the API proxy, so the methods need no particular call order.
 * A few methods pick among endpoints by an integer: list and detail route by user type, and sign
 * routes by signing type. An unknown value falls back to a default endpoint rather than raising an
 * error.
 */
package com.vellario.common.module.impl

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
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.beans.WaybillNewNumBean
import com.vellario.common.beans.WaybillPickUpInfoBean
import com.vellario.common.beans.WaybillProgressBean
import com.vellario.common.beans.WaybillSignInfoBean
import com.vellario.common.beans.WaybillStatisticsBean
import com.vellario.common.net.IWaybillApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.Observable

import org.json.JSONObject

import timber.log.Timber

/**
 * Adds no transformation of responses: callers receive the BaseResponse envelope exactly as the
 * API layer produces it and handle success codes and errors themselves.
 */
class WaybillModuleImpl : BaseModuleImpl() {

    /**
     * Built once per module instance from the IWaybillApi interface; every method below delegates
     * to this proxy, so replacing it changes the endpoint of every call.
     */
    private val mApi = FrameRequest.getInstance().createRequest(IWaybillApi::class.java)

    /**
     * 获取新运单数量
     */
    fun loadNewNumber(): Observable<BaseResponse<WaybillNewNumBean>> {
        // The map is empty but still passed, because the API methods take a parameter map even
        // when the endpoint needs no arguments; the same pattern appears in the other no-argument
        // calls.
        val map: HashMap<String, Any?> = HashMap()
        return mApi.loadNewNumber(map)
    }

    /**
     * 承运商工作台
     */
    fun getCarrierWorkbench(): Observable<BaseResponse<CarrierWorkbenchBean>> {
        val map: HashMap<String, Any?> = HashMap()
        return mApi.getCarrierWorkbench(map)
    }

    /**
     * 运单列表，按用户类型请求不同接口
     */
    fun list(
        userType: Int,
        type: Int,
        otherOrder: Boolean,
        pageNo: Int,
        pageSize: Int,
        filter: WaybillFilterBean?,
    ): Observable<BaseResponse<ReturnDataBean<WaybillBean>>> {
        // The type and paging keys are sent for every user type; only the region and date filters
        // and otherOrder depend on userType.
        val map: HashMap<String, Any?> = HashMap()
        map["type"] = type
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        // Filters apply only to the driver-side types 1 to 3. For user types 4, 5 or any other
        // value, a non-null filter is silently ignored.
        if (userType == 1 || userType == 2 || userType == 3) {
            // Each missing filter or missing field becomes an empty string rather than an absent
            // key, so the server always receives all eight filter keys for these user types.
            map["sendProvince"] = filter?.sendProvince?.value ?: ""
            map["sendCity"] = filter?.sendCity?.value ?: ""
            map["sendDistrict"] = filter?.sendDistrict?.value ?: ""
            map["receiveProvince"] = filter?.receiveProvince?.value ?: ""
            map["receiveCity"] = filter?.receiveCity?.value ?: ""
            map["receiveDistrict"] = filter?.receiveDistrict?.value ?: ""
            // The filter's beginTime and endTime are sent under startDate and endDate;
            // getStatistics, by contrast, sends beginTime and endTime as they are.
            map["startDate"] = filter?.beginTime ?: ""
            map["endDate"] = filter?.endTime ?: ""
        }
        // Example: list(1, 0, false, 1, 20, null) sends otherOrder=true, because type 1 forces it.
        // The same call with userType 3 sends otherOrder=false, taken from the argument. Types 1
        // to 3 share the driver endpoint and differ only in this flag.
        return when (userType) {
            1 -> {
                map["otherOrder"] = true
                mApi.listByDriver(map)
            }
            2 -> {
                map["otherOrder"] = false
                mApi.listByDriver(map)
            }
            3 -> {
                map["otherOrder"] = otherOrder
                mApi.listByDriver(map)
            }
            4 -> {
                // The log line is the only thing that separates this branch from the else branch;
                // both reach listByDispatch with the same map.
                Timber.tag("testingA").d("2 userType $userType")
                mApi.listByDispatch(map)
            }
            // The receive list gets only type and paging, with no otherOrder key.
            5 -> {
                mApi.listByReceive(map)
            }
            else -> {
                // Any other value, including 0 or the client types 6 and 7, uses the dispatch
                // list. Note that detail routes 6 and 7 to the client endpoint instead.
                mApi.listByDispatch(map)
            }
        }
    }

    /**
     * 按关键字查询运单列表
     */
    fun listByDispatch(
        type: Int,
        keyword: String,
        pageNo: Int,
        pageSize: Int,
    ): Observable<BaseResponse<ReturnDataBean<WaybillBean>>> {
        // Hits the same dispatch endpoint as list with userType 4, but searches by keyword instead
        // of region and date. An empty keyword is still sent as the key with an empty value.
        val map: HashMap<String, Any?> = HashMap()
        map["type"] = type
        map["keyword"] = keyword
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listByDispatch(map)
    }

    /**
     * 货主端物流单列表
     */
    fun listByClient(
        type: Int,
        requireSendTime: String,
        pageNo: Int,
        pageSize: Int,
    ): Observable<BaseResponse<ReturnDataBean<WaybillBean>>> {
        val map: HashMap<String, Any?> = HashMap()
        map["type"] = type
        // A blank requireSendTime omits the key entirely, unlike list, which sends empty strings
        // for unset filters.
        if (StringUtil.isNotBlank(requireSendTime)) {
            map["requireSendTime"] = requireSendTime
        }
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listByClient(map)
    }

    /**
     * 运单详情
     */
    fun detail(userType: Int, id: String): Observable<BaseResponse<WaybillDetailBean>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        // Example: userType 6 or 7 reads the client detail, while an unrecognised value such as 0
        // reads the dispatch detail rather than failing.
        return when (userType) {
            1, 2, 3 -> mApi.detailByDriver(map)
            4 -> mApi.detailByDispatch(map)
            5 -> mApi.detailByReceive(map)
            6, 7 -> mApi.detailByClient(map)
            else -> mApi.detailByDispatch(map)
        }
    }

    /**
     * 取消运单
     */
    fun cancel(id: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.cancel(map)
    }

    /**
     * 设置运单预计送达时间
     */
    fun setArriveTime(id: String, expectTime: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        map["expectTime"] = expectTime
        return mApi.setArriveTime(map)
    }

    /**
     * 查看地图轨迹
     */
    fun getTrackMap(id: String): Observable<BaseResponse<TrackMapBean>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.getTrackMap(map)
    }

    /**
     * 查看运单轨迹
     */
    fun getTrackInfo(id: String): Observable<BaseResponse<ReturnDataBean<WaybillProgressBean>>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.getTrackInfo(map)
    }

    /**
     * 获取运输协议
     */
    fun getTransportProtocol(id: String): Observable<BaseResponse<AgreementBean>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.getTransportProtocol(map)
    }

    /**
     * 确认运输协议
     */
    fun confirmProtocol(id: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.confirmProtocol(map)
    }

    /**
     * 接单
     */
    fun receiveOrder(id: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.receiveOrder(map)
    }

    /**
     * 拒单
     */
    fun refuseOrder(id: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.refuseOrder(map)
    }

    /**
     * 装货签收/卸货签收
     *
     * [type] 1装货签收,2卸货签收
     */
    fun sign(
        type: Int,
        id: String,
        address: String,
        image: String,
    ): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        map["address"] = address
        map["image"] = image
        // Any type other than 2, including 0 or 3, is treated as a pick-up signing.
        return when (type) {
            1 -> mApi.signOfPickUp(map)
            2 -> mApi.signOfReceive(map)
            else -> mApi.signOfPickUp(map)
        }
    }

    /**
     * 获取装货信息
     */
    fun getPickUpInfo(id: String): Observable<BaseResponse<WaybillPickUpInfoBean>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.getPickUpInfo(map)
    }

    /**
     * 装货提报
     */
    fun uploadPickUp(jsonStr: String): Observable<BaseResponse<JSONObject>> {
        // jsonStr is already serialised by the caller and travels as one string parameter; this
        // module neither builds nor checks its structure.
        val map: HashMap<String, Any?> = HashMap()
        map["jsonStr"] = jsonStr
        return mApi.uploadPickUp(map)
    }

    /**
     * 装货复核
     */
    fun reviewPickUp(jsonStr: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // Same payload shape as uploadPickUp; only the endpoint differs.
        map["jsonStr"] = jsonStr
        return mApi.reviewPickUp(map)
    }

    /**
     * 获取签收信息
     */
    fun getSignInfo(id: String): Observable<BaseResponse<WaybillSignInfoBean>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.getSignInfo(map)
    }

    /**
     * 获取签收评价信息
     */
    fun getSignEvaluationInfo(id: String): Observable<BaseResponse<WaybillSignInfoBean>> {
        val map: HashMap<String, Any?> = HashMap()
        // Returns the same bean type as getSignInfo, but comes from a separate endpoint.
        map["id"] = id
        return mApi.getSignEvaluationInfo(map)
    }

    /**
     * 签收提报
     */
    fun uploadSign(jsonStr: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        map["jsonStr"] = jsonStr
        return mApi.uploadSign(map)
    }

    /**
     * 查询异常类型数据
     */
    fun getAbnormal(): Observable<BaseResponse<ReturnDataBean<AbnormalBean>>> {
        val map: HashMap<String, Any?> = HashMap()
        return mApi.getAbnormal(map)
    }

    /**
     * 上传异常提报
     */
    fun uploadAbnormal(
        waybillNo: String,
        type: String,
        content: String,
        images: String,
    ): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // Identifies the waybill by its waybillNo, whereas most calls here use id or
        // orderWaybillId.
        map["waybillNo"] = waybillNo
        map["type"] = type
        map["content"] = content
        map["images"] = images
        return mApi.uploadAbnormal(map)
    }

    /**
     * 获取运输单据
     */
    fun getTransportBill(orderWaybillId: String): Observable<BaseResponse<ReturnDataBean<TransportBillBean>>> {
        val map: HashMap<String, Any?> = HashMap()
        map["orderWaybillId"] = orderWaybillId
        return mApi.getTransportBill(map)
    }

    /**
     * 保存运输单据
     */
    fun saveTransportBill(orderWaybillId: String, jsonStr: String): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // The bill contents arrive pre-serialised in jsonStr, as in the pick-up and sign uploads.
        map["orderWaybillId"] = orderWaybillId
        map["jsonStr"] = jsonStr
        return mApi.saveTransportBill(map)
    }

    /**
     * 上传经纬度
     */
    fun uploadLocation(
        orderWaybillId: String,
        latitudes: Double,
        longitude: Double,
    ): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // The coordinates are sent as Double values under the keys latitudes and longitude exactly
        // as spelled, since the keys are the server's parameter names.
        map["orderWaybillId"] = orderWaybillId
        map["latitudes"] = latitudes
        map["longitude"] = longitude
        return mApi.uploadLocation(map)
    }

    /**
     * 请求运输中的数据
     */
    fun requestTransporting(): Observable<BaseResponse<ReturnDataBean<String>>> {
        // Takes no arguments; the result is a list of plain strings rather than beans.
        val map: HashMap<String, Any?> = HashMap()
        return mApi.requestTransporting(map)
    }

    /**
     * 投诉类型字段查询
     */
    fun getComplaint(): Observable<BaseResponse<ReturnDataBean<ComplaintTypeBean>>> {
        val map: HashMap<String, Any?> = HashMap()
        return mApi.getComplaint(map)
    }

    /**
     * 投诉提报
     */
    fun submitComplaint(
        orderWaybillId: String,
        parameterId: String,
        content: String,
        pic: String,
    ): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // parameterId names the complaint category sent to the server; the complaint types are
        // listed by getComplaint.
        map["orderWaybillId"] = orderWaybillId
        map["parameterId"] = parameterId
        map["content"] = content
        map["pic"] = pic
        return mApi.submitComplaint(map)
    }

    /**
     * 签收评价data查询
     */
    fun getEvaluation(id: String): Observable<BaseResponse<EvaluationDataBean>> {
        val map: HashMap<String, Any?> = HashMap()
        map["id"] = id
        return mApi.getEvaluation(map)
    }

    /**
     * 签收评价提交
     */
    fun confirmSign(
        orderWaybillId: String,
        orderItemId: String,
        timely: Int,
        integrity: Int,
        quality: Int,
        content: String,
    ): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // Each rating is passed through as an integer without range checks; orderItemId ties the
        // evaluation to one item of the waybill.
        map["orderWaybillId"] = orderWaybillId
        map["orderItemId"] = orderItemId
        map["timely"] = timely
        map["integrity"] = integrity
        map["quality"] = quality
        map["content"] = content
        return mApi.confirmSign(map)
    }

    /**
     * 运单概况
     */
    fun getStatistics(beginTime: String, endTime: String): Observable<BaseResponse<WaybillStatisticsBean>> {
        val map: HashMap<String, Any?> = HashMap()
        // Both bounds are sent as given; empty strings are not dropped here the way listByClient
        // drops a blank requireSendTime.
        map["beginTime"] = beginTime
        map["endTime"] = endTime
        return mApi.getStatistics(map)
    }

    /**
     * 获取补贴类型
     */
    fun getSubsidyType(): Observable<BaseResponse<SubsidyBean>> {
        val map: HashMap<String, Any?> = HashMap()
        return mApi.getSubsidyType(map)
    }

    /**
     * 评价司机
     */
    fun evaluateDriver(
        orderWaybillId: String,
        timely: Int,
        integrity: Int,
        quality: Int,
        content: String,
    ): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // Uses the same rating keys as confirmSign but without orderItemId, so it rates the whole
        // waybill.
        map["orderWaybillId"] = orderWaybillId
        map["timely"] = timely
        map["integrity"] = integrity
        map["quality"] = quality
        map["content"] = content
        return mApi.evaluateDriver(map)
    }

    /**
     * 评价货主
     */
    fun evaluateConsignor(
        orderWaybillId: String,
        loadingTimely: Int,
        goodsCompliance: Int,
        solveTimely: Int,
        content: String,
    ): Observable<BaseResponse<JSONObject>> {
        val map: HashMap<String, Any?> = HashMap()
        // The consignor ratings use their own keys, distinct from the driver ratings.
        map["orderWaybillId"] = orderWaybillId
        map["loadingTimely"] = loadingTimely
        map["goodsCompliance"] = goodsCompliance
        map["solveTimely"] = solveTimely
        map["content"] = content
        return mApi.evaluateConsignor(map)
    }

    /**
     * 获取我的投诉信息
     */
    fun getMyComplaint(type: Int, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<ComplaintBean>>> {
        val map: HashMap<String, Any?> = HashMap()
        // Same paging keys as list; type selects which complaints to return.
        map["type"] = type
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.getMyComplaint(map)
    }

    /**
     * 获取所有运输中的运单
     */
    fun getAllOrderInTransit(): Observable<BaseResponse<ReturnDataBean<WaybillDto>>> {
        // Unlike every other method here, no parameter map is built: the API call takes a boolean
        // directly, and this module always passes false.
        return mApi.getAllOrderInTransit(false)
    }
}
