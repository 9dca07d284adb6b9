/*
 * Declares the waybill operations the app can ask for: listing, detail, order actions, tracking,
 * sign-off, evaluation, subsidy, protocol, transport bill, complaint, statistics and abnormal
 * queries. Every method returns a ModuleCall around a BaseResponse, so callers get one wrapper
 * type whatever the payload is. Paged lists come back as ReturnDataBean of a bean type, while
 * state-changing actions return a bare JSONObject body. The ProxyTarget annotation names
 * WaybillModuleImpl as the class that supplies the behaviour, and callers depend only on this
 * interface.
 */
package com.vellario.common.module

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
import com.vellario.common.module.impl.WaybillModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

/**
 * 运单
 */
@ProxyTarget(
    WaybillModuleImpl::class
)
/**
 * Several upload methods (reviewPickUp, uploadPickUp, uploadSign, saveTransportBill) take a
 * jsonStr that the caller must already have serialized, so the interface does no shaping of those
 * payloads. Other methods take flat scalar fields that an implementation has to assemble itself.
 * The only default value is filter = null on list. Kotlin forbids an overriding function from
 * redeclaring defaults, so that default applies to every implementation. Callers going through
 * this interface can omit the filter argument. Int arguments such as userType, type and the three
 * rating scores are passed through without range checks at this level.
 */
interface IWaybillModule : BaseModule {

    /**
     * 查询运单列表
     */
    fun list(
        userType: Int, type: Int, otherOrder: Boolean, pageNo: Int, pageSize: Int, filter: WaybillFilterBean? = null
    ): ModuleCall<BaseResponse<ReturnDataBean<WaybillBean>>>

    /**
     * 查询客户运单列表
     */
    fun listByClient(
        type: Int, requireSendTime: String, pageNo: Int, pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<WaybillBean>>>

    /**
     * 查询调度运单列表
     */
    fun listByDispatch(
        type: Int, keyword: String, pageNo: Int, pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<WaybillBean>>>

    /**
     * 查询 运单详情
     */
    fun detail(userType: Int, id: String): ModuleCall<BaseResponse<WaybillDetailBean>>

    /**
     * 取消运单
     */
    fun cancel(id: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 接单
     */
    fun receiveOrder(id: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 拒单
     */
    fun refuseOrder(id: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 设置运单预达时间
     */
    fun setArriveTime(id: String, expectTime: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 运输异常
     */
    fun uploadAbnormal(
        waybillNo: String,
        type: String,
        content: String,
        images: String
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 上报位置信息
     */
    fun uploadLocation(
        orderWaybillId: String, latitudes: Double, longitude: Double
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 获取运单跟踪信息
     */
    fun getTrackInfo(id: String): ModuleCall<BaseResponse<ReturnDataBean<WaybillProgressBean>>>

    /**
     * 获取轨迹在地图上的显示信息
     */
    fun getTrackMap(id: String): ModuleCall<BaseResponse<TrackMapBean>>

    /**
     * 获取运单新数量
     */
    fun loadNewNumber(): ModuleCall<BaseResponse<WaybillNewNumBean>>

    /**
     * 运单返款
     */
    fun reviewPickUp(jsonStr: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 查询运单返款信息
     */
    fun getPickUpInfo(id: String): ModuleCall<BaseResponse<WaybillPickUpInfoBean>>

    /**
     * 上传回单信息
     */
    fun uploadPickUp(jsonStr: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 查询回单信息
     */
    fun getSignInfo(id: String): ModuleCall<BaseResponse<WaybillSignInfoBean>>

    /**
     * 上传签收信息
     */
    fun uploadSign(jsonStr: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 签收或拒签
     */
    fun sign(type: Int, id: String, address: String, image: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 签收评价
     */
    fun confirmSign(
        orderWaybillId: String, orderItemId: String, timely: Int, integrity: Int, quality: Int, content: String
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 获取评价
     */
    fun getEvaluation(id: String): ModuleCall<BaseResponse<EvaluationDataBean>>

    /**
     * 评价货主
     */
    fun evaluateConsignor(
        orderWaybillId: String,
        loadingTimely: Int,
        goodsCompliance: Int,
        solveTimely: Int,
        content: String
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 司机评价
     */
    fun evaluateDriver(
        orderWaybillId: String, timely: Int, integrity: Int, quality: Int, content: String
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 查询 有无在途运单
     */
    fun getAllOrderInTransit(): ModuleCall<BaseResponse<ReturnDataBean<WaybillDto>>>

    /**
     * 申请运输补贴
     */
    fun requestTransporting(): ModuleCall<BaseResponse<ReturnDataBean<String>>>

    /**
     * 获取承运商补贴类型
     */
    fun getSubsidyType(): ModuleCall<BaseResponse<SubsidyBean>>

    /**
     * 获取运输协议
     */
    fun getTransportProtocol(id: String): ModuleCall<BaseResponse<AgreementBean>>

    /**
     * 确认运输协议
     */
    fun confirmProtocol(id: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 保存运输单
     */
    fun saveTransportBill(orderWaybillId: String, jsonStr: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 获取运输单
     */
    fun getTransportBill(orderWaybillId: String): ModuleCall<BaseResponse<ReturnDataBean<TransportBillBean>>>

    /**
     * 获取投诉参数
     */
    fun getComplaint(): ModuleCall<BaseResponse<ReturnDataBean<ComplaintTypeBean>>>

    /**
     * 获取我的投诉
     */
    fun getMyComplaint(type: Int, pageNo: Int, pageSize: Int): ModuleCall<BaseResponse<ReturnDataBean<ComplaintBean>>>

    /**
     * 提交投诉
     */
    fun submitComplaint(
        orderWaybillId: String, parameterId: String, content: String, pic: String
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 查询运单的签收和评价信息
     */
    fun getSignEvaluationInfo(id: String): ModuleCall<BaseResponse<WaybillSignInfoBean>>

    /**
     * 获取运单统计数据
     */
    fun getStatistics(beginTime: String, endTime: String): ModuleCall<BaseResponse<WaybillStatisticsBean>>

    /**
     * 待办
     */
    fun getCarrierWorkbench(): ModuleCall<BaseResponse<CarrierWorkbenchBean>>

    /**
     * 查询异常信息
     */
    fun getAbnormal(): ModuleCall<BaseResponse<ReturnDataBean<AbnormalBean>>>
}
