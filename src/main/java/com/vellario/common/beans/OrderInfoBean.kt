package com.vellario.common.beans

/**
 * 订单详情
 */
class OrderInfoBean{
    // id
    var id: String? = null
    // 客户id
    var clientId: String? = null
    // 来源订单号
    var clientTaskId: String? = null
    //下单时间
    var orderTime:String?=null
    //录单时间
    var createTime:String?=null
    // 客户简称名
    var clientAbbr:String?=null
    // 客户名
    var clientName:String?=null
    // 业务名
    var clientTaskName:String?=null
    // 业务类型Id
    var businessType:String?=null
    // 承运公司名
    var carrierName:String?=null
    // 订单号
    var orderNo:String?=null
    // 订单归属时间
    var orderWaybillDate:String?=null
    // 要求发货时间
    var requireSendTime:String?=null
    // 提货时间
    var requireReceiveTime:String?=null
    // 回单时间
    var requireReturnTime:String?=null
    // 发货地址
    var sendAllAddress:String?=null
    //发
    var sendFirst:String?=null
    //市
    var sendSecond:String?=null
    //收
    var reciveFirst:String?=null
    //市
    var reciveSecond:String?=null
    // 货物品名
    var goodsList: List<String>? = null
    // 委托数量
    var goodsNum = 0.0
    // 数量单位
    var goodsUnit: String? = null
    // 订单状态
    var status = 0
    // 订单作业id
    var orderWaybillId: String? = null
    // 订单作业No
    var orderWaybillNo: String? = null
    // 车牌号
    var camionPlateNo:String?=null
    // 司机
    var driverName:String?=null
    // 订单作业状态
    var orderWaybillStatus: Int = 0
    // 订单作业状态名
    var orderWaybillStatusName:String?=null
    // 订单取消时间
    var cancelTime:String?=null
    // 业务方式名
    var businessTypeName:String?=null
    // 联系人名字
    var sendName:String?=null
    // 联系人电话
    var sendTel:String?=null
    // 发货地址id
    var sendClientAddressId:String?=null
    // 发货地址名
    var sendClientAddressName:String?=null
    //可取消
    var cancelAble:Boolean=false
    //可复制
    var copyAble:Boolean=false
    //填写运单
    var waybillAble:Boolean=false
    //终点时间 已完成以及由同事未完成的订单会有值, 非已完成不需要显示
    var finishTime:String?=null
    //生鲜货已品质登记
    var items: List<ReceiveGoodsInfoBean>?=null
}
