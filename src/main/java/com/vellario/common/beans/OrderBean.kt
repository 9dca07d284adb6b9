package com.vellario.common.beans

/**
 * 订单
 */
class OrderBean {

    //id
    var id:String?=null
    // 委托客户
    var clientName:String?=null
    // 客户简称
    var clientAbbr:String?=null
    // 业务
    var clientTaskName:String?=null
    // 承运公司
    var carrierName:String?=null
    // 下单时间
    var orderTime:String?=null
    // 录单时间
    var createTime:String?=null
    // 订单号
    var orderNo:String?=null
    // 订单作业归属日期
    var orderWaybillDate:String?=null
    // 要求发货时间
    var requireSendTime:String?=null
    // 提货时间
    var requireReceiveTime:String?=null
    // 回单时间
    var requireReturnTime:String?=null
    // 发货地址
    var sendAllAddress:String?=null
    // 发
    var sendFirst:String?=null
    // 市
    var sendSecond:String?=null
    // 收
    var reciveFirst: String? =null
    // 市
    var reciveSecond: String? = null
    // 货物品名
    var goodsList: List<String>? = null
    // 委托数量
    var goodsNum = 0.0
    // 数量单位
    var goodsUnit: String? = null
    // 装车状态
    var status = 0
    // 运单id
    var orderWaybillId: String? = null
    // 运单NO
    var orderWaybillNo: String? = null
    //车牌
    var camionPlateNo:String?=null
    // 司机
    var driverName:String?=null
    //运单状态
    var orderWaybillStatus: Int = 0
    // 订单取消时间
    var cancelTime: String? = null
    /**
     * Same name as in OrderInfoBean, which labels it the business mode name. It stays null until
     * assigned.
     */
    var businessTypeName:String?=null
    /**
     * Contact name, matching sendName in OrderInfoBean. Null until set.
     */
    var sendName:String?=null
    /**
     * Contact phone, matching sendTel in OrderInfoBean. Null until set.
     */
    var sendTel:String?=null
    /**
     * Text label paired with orderWaybillStatus. The Int defaults to 0 while this defaults to
     * null, so the two can disagree until both are set.
     */
    var orderWaybillStatusName:String?=null
    //发货地址id  用于判断装车状态时 前往装车或到达装车
    var sendClientAddressId:String?=null
    //可取消
    var cancelAble:Boolean=false
    //可复制
    var copyAble:Boolean=false
    //填写运单
    var waybillAble:Boolean=false
    //终点时间 已完成以及由同事未完成的订单会有值, 非已完成不需要显示
    var finishTime:String?=null
}
