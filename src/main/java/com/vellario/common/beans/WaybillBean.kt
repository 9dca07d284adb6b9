/*
 * Holds one waybill's data as mutable, nullable properties: parties, addresses, times, vehicle,
 * driver, fees and status. Several read-only properties derive display values from the stored
 * ones. Goods lists are joined with commas, fees are formatted as yuan text, and newStatus can
 * override the raw status based on operate. The getters of sendName, sendTel and
 * camionVehicleTypeName turn a stored null into an empty string, but their setters still accept
 * null.
 */
package com.vellario.common.beans

import com.vellario.common.enums.WaybillStatus
import com.qcloud.qclib.utils.StringUtil

/**
 * 订单信息
 */
class WaybillBean {
    var id: String? = null                             // ID
    var waybillNo: String? = null                      // 订单号
    var createTime: String? = null                     //创建时间
    var orderTime: String? = null                      //下单时间
    var reciveFirst: String? = null                      //收货城市名称
    var reciveSecond: String? = null                     //收货区县名称
    var staffId: String? = null                        //管理员ID
    var staffName: String? = null                      //管理员名称
    var clientAbbr: String? = null                     //客户简称
    var expectTime: String? = null                     //期望装车时间
    var requireSendTime: String? = null                //要求发货时间
    var requireReceiveTime: String? = null             //要求送达时间
    var requireReturnTime: String? = null              //要求回执时间
    var businessTypeName: String? = null               //业务类型详情
    /**
     * The getter returns an empty string instead of null, so callers never read null here.
     */
    var sendName: String? = null
        get() = field ?: ""                     //发货联系人名称
    var sendTel: String? = null
        get() = field ?: ""                     //发货联系人电话
    var sendClientAddressName: String? = null              //发货客户地址
    var sendAllAddress: String? = null                 //发货地址
    var sendGoodsList: List<String>? = null                    //发货商品名称列表
    var clientName: String? = null                      //客户名称
    var staffTel: String? = null                       //管理员电话
    var receiveAllAddress: String? = null              //收货地址
    var receiveName: String? = null                    //收货联系人名称
    var receiveTel: String? = null                     //收货联系人电话
    var goodsList: List<String>? = null                        //商品名称

    /**
     * Raw status code; newStatus may report a different value, so status-driven display logic
     * should read that instead.
     */
    var status = 0                        //主状态码
    var statusName: String? = null                    //主状态名称
    var carrierName: String? = null                   //派车公司名称
    var carrierTel: String? = null                    //派车公司电话
    var camionPlateNo: String? = null                 //车辆牌照
    var camionVehicleType = 0                 //车辆类型码
    /**
     * Same null-to-empty getter as sendName, written as an if expression.
     */
    var camionVehicleTypeName: String? = null
        get() = if (field == null) "" else field                //车辆类型
    var sendSecond: String? = null
    var driverId: String? = null
    var driverName: String? = null                    //参运司机名称
    var driverTel: String? = null                     //参运司机电话
    var cancelTime: String? = null                    //取消时间
    var cancelUserName: String? = null                //取消操作说明
    var rejectTime: String? = null                    //拒绝时间
    var almostTime: String? = null                    //转换
    var finishTime: String? = null                    //完成时间
    var finishUserName: String? = null                //完结操作说明
    var receiveBillTime: String? = null               //回执时间
    var distance: String? = null                      //距离 单位KM
    var pastTime: String? = null                      //业务状态时长
    var warning: String? = null                       //发货日期警告
    var driverReceiveBillTime: String? = null         //司机回执时间
    var sendCityName: String? = null                     //发货人城市
    var sendDistrictName: String? = null                  //发货人区县
    var sendCityCode: String? = null                  //发货人市级行政区划码
    var sendDistrictCode: String? = null               //发货人区县行政区划码
    var sendFirst: String? = null                       //接送城市名称
    var sendProvinceName: String? = null                   //发货人省
    var sendProvinceCode: String? = null              //发货人省级行政区划码
    var easemobId: String? = null                     //司机环信ID
    /**
     * Stored as a plain double; carrierTotalPriceStr builds its display text.
     */
    var carrierTotalPrice = 0.0                  //运费
    var carrierPayablePrice = 0.0                //实付金额
    var staffConfirmAgreementTime: String? = null     //电子合同签订时间
    var carrierPaymentMethodName: String? = null       //转账方式
    var carrierPaymentMethod = 0
    /**
     * When present with driverAuditAble set, it makes newStatus return the wait-for-confirm key.
     */
    var operate: WaybillOperateBean? = null

    var items: List<ReceiveGoodsInfoBean>? = null
    /**
     * Delegates joining to StringUtil.combineList with a comma separator; sendGoodsListStr does
     * the same for sendGoodsList.
     */
    val goodsListStr 	: String? get() = StringUtil.combineList(goodsList, ",")
    val sendGoodsListStr: String? get() = StringUtil.combineList(sendGoodsList, ",")
    /**
     * Prefixes the yuan sign U+00A5 to the fee rounded to two decimals, e.g. 1234.5 becomes
     * "¥1234.50". String.format uses the default locale, so the decimal separator can differ by
     * device.
     */
    val carrierTotalPriceStr: String get() = "\u00A5" + String.format("%.2f", carrierTotalPrice)
    val carrierPayablePriceStr: String get() = "\u00A5" + String.format("%.2f", carrierPayablePrice)
    /**
     * Yields WaybillStatus.WAIT_FOR_CONFIRM.key only when operate is non-null and its
     * driverAuditAble is true. Otherwise it returns status unchanged, e.g. status 3 with operate
     * null gives 3.
     */
    val newStatus : Int get() = if (operate != null && operate!!.driverAuditAble) WaybillStatus.WAIT_FOR_CONFIRM.key
            else status
}
