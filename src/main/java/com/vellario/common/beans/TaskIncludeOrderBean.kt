package com.vellario.common.beans

/**
 * 任务包含的订单
 */
class TaskIncludeOrderBean {
    var id: String? = null             //订单ID
    var orderNo: String? = null        //订单号
    var goodsNum: Double = 0.0         //货物数量
    var goodsUnit: String? = null      //货物单位
    var sendAddress: String? = null    //发货地址
    var reciveAddress: String? = null  //收货地址
    var createTime: String? = null     //创建时间
}
