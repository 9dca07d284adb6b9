/*
 * Serializable holder for the outcome of a dispatch: the order, carrier, driver, vehicle and
 * waybill ids and names, both addresses, the goods description, a message and a success flag.
 * Every field is nullable except isSuccess, which defaults to true.
 */
package com.vellario.dispatch.beans

import java.io.Serializable

/**
 * A no-argument constructor plus mutable properties lets the fields be filled one by one after
 * construction.
 */
class DispatchSuccessBean: Serializable{

    private val serialVersionUID:Long = 3376;

    /**
     * 订单id
     */
    var orderId:String? = null;
    /**
     * 承运商id
     */
    var carrierId:String? = null;
    /**
     * 承运商名称
     */
    var carrierName:String? = null;

    /**
     * 司机id
     */
    var driverId:String? = null;
    /**
     * 司机姓名
     */
    var driverName:String? = null;
    /**
     * 车辆id
     */
    var carId:String? = null;
    /**
     * 车辆牌照号
     */
    var carNum:String? = null;
    /**
     * 运单号ID
     */
    var waybillId:String? = null;

    /**
     * 订单号
     */
    var orderNo:String? = null;

    /**
     * 提示信息
     */
    var message:String? = null;

    /**
     * 是否成功-> true成功 or false失败
     */
    var isSuccess:Boolean = true;
    /**
     * 发货方地址
     */
    var sendAddress:String? = null;
    /**
     * 收货方地址
     */
    var receiveAddress:String? = null;

    /**
     * 物品描述
     */
    var orderContent:String? =null;
}
