package com.vellario.common.net

import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.AreaBean
import com.vellario.common.beans.CarOwnCarrierBean
import com.vellario.common.beans.DispatchResBean
import com.vellario.common.beans.OrderBean
import com.vellario.common.beans.OrderDetailBean
import com.vellario.common.beans.OrderPrepareBean
import com.vellario.common.beans.OrderResBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.QueryMap

interface IOrderApi {
    /***添加收货地址*/
    @POST("app/clientAddress/add")
    fun addAddress(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<AddressBean>>


    /** 取消订单
     * orderNumber              订单编号
     * orderId                  订单id
     */
    @POST("app/order/cancel")
    fun cancel(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     * 判断车是否已调度
     */
    @POST("app/carrier/checkCamion")
    fun checkCar(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<String>>>

    /**
     * 判断司机是否已调度
     */
    @POST("app/carrier/checkDriver")
    fun checkDriver(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<String>>>

    /**
     *货主端/平台端订单详情
     *orderNumber             订单编号
     */
    @POST("app/order/getOrder")
    fun detail(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<OrderDetailBean>>


    /**
     * 调度 / 配载
     * arriveDate               到达时间
     * camionId                 车辆id（非必传）
     * camionNo                 车牌号
     * carrierId                承运商id
     * carrierName              承运商名称
     * address                  货物状态
     * fromTrack
     * isSetOff
     * loadDate                 出发时间
     *loadRange                 装货范围
     * orderId                   订单id
     * riskRate                 风险等级
     * toTrack
     * sf
     * shouldCostAmount         应付金额
     * setOffNo                 配载批次
     */
    @POST("app/orderWaybill/addWaybill")
    fun dispatch(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<DispatchResBean>>

    // （配载 / 调度里面判断车是否属于默认承运商）
    @POST("app/orderWaybill/getCamionInfo")
    fun getCarrierByCar(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<CarOwnCarrierBean>>


    /**
     * 发布订单准备数据
     * versionCoding          standard：标准版
     */
    @POST("app/order/getAddPrepareData")
    fun getOrderPrepareData(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<OrderPrepareBean>>

    /**收货地址列表
     */
    @POST("app/order/getAddressList")
    fun listAddress(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<AddressBean>>>


    /**
     * 货主端/平台端订单列表
     * orderId                         订单id
     */
    @POST("app/order/getOrderList")
    fun listDispatch(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<OrderBean>>>

    /**加载区域列表*/
    @POST("app/area/getAll")
    fun loadArea(
            @QueryMap
            param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<AreaBean>>>

    /**下单
     * 必传字段（1，2类型-城际必传，3）
     * 1 isCancel                       是否只能取消有效期内的订单（0 否 1是）
     * 1 isClientSettle                 是否允许业主结算（0 否 1是）
     * 1 remark                         备注
     * 1 validityDate                   有效期
     * 1 waybillIds                     可以承运该订单的运单id(列表)
     * 1 clientServiceFee               业主服务费
     * 1 integral                       积分
     * 1 isBuy                          1 数据会立即生效 0数据不会生效  status 1包含未生效数据
     * 1 isDemonstration                1是 0不是
     * 1 isForm
     * 1 isUnshippedMerchandise         是否允许非本人送货（0 否 1是）
     * 1 suppliesId                     第一次信息完善时用的id
     * 2 isSetOff                       是否需要货主配载
     * 2 unit
     * 2 endDate                        装车日期范围（结束时间）
     * 2 startDate                      装车日期范围（开始时间）
     * 2 consignorPhone                 发货人电话
     * 2 addLogistics                   添加物流公司
     * 2 addSealNo                      封签号
     * 2 byWeight                       条带
     * 2 fixedMaxCamionLength           当前地址下最大车长（非必传）
     * 2 fixedMaxCamionNumber           当前地址下最大车长的车辆数量(非必传)
     * 3 areaId                         区域id
     * 3 isLargeClient                  是否有大客户（0否，非0是）
     * orderAcceptType                  接单类型(1发布站点2站长3公司)
     * 1 goodsPrice
     * capacity                         该方量货物的运费价格
     * cargoImages                      货物图片组
     * clientId                         业主id
     * contactPhone                     业主联系方式
     * 1 goodsPrice                     该方量货物的价格
     * 2 addressId                      地址id
     * 2 baseGoodsAttributeIds          固定的货物属性id
     * 2 commodityClassify              商品类型
     * 2 consignor                      业主
     * 2 consignorAddress               发货地址
     * 2 consignorPlaceId               发货地址id
     * 2 customGoodsAttributes          自定义货物属性
     * 2 fixedCamionNumber              固定车辆数量
     * 2 goodsName                      货物名称
     * 2 goodsNumber                    货物数量
     * 2 goodsWeight                    货物重量
     * 2 lusus                          自定义损耗
     * 2 PlanList                       第一阶段传的列表
     * 2 platformLusus                  该方量货物的平台损耗
     * 2 putPositioning                 投放定位
     * 2 riskSettlementRate             风险等级
     * 2 serviceFee                     该方量货物的业主服务费
     * 2 startingDate                   开始时间
     * 2 endingDate                     结束时间
     * 2 platformServiceFee             该方量货物的平台服务费
     * 3 costAttributes                 运费结算方式
     * 3 driverSettlementType           司机结算方案id
     * 3 goodsReceizptAddress           收货地址
     * 3 goodsReceiptLac                收货地址 纬度
     * 3 goodsReceiptLon                收货地址 经度
     * 3 goodsReceiptUseAddress
     * 3 goodsReceiptUseId
     * 3 loadingLac                     装货地址纬度
     * 3 loadingLon                     装货地址经度
     * 3 loadingUseAddressId
     * 3 loadingUseAddress
     * 3 unloadGoodsTime                卸货时间
     * 3 homeCurrentCost                司机补贴
     */
    @POST("app/order/add")
    fun order(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<OrderResBean>>

}
