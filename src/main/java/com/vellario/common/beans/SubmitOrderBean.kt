/*
 * Collects an order request. Scalar fields default to empty strings and list fields to empty
 * ArrayLists, so clientTaskId is the only field that can be null on a new instance.
 */
package com.vellario.common.beans

class SubmitOrderBean {
    var clientTaskId : String? = null
    var clientId: String = ""      //委托方id
    var businessType: String = ""//业务类型
    var sendClientAddressId: String = "" //发货方地址id
    /**
     * Each list property is typed as a read-only List, so through this type callers replace the
     * whole list rather than adding to it.
     */
    var receiveClientAddressId: List<String> = arrayListOf<String>() //收货方地址id
    var goodsType: List<String> = arrayListOf<String>()         //品种
    var goodsName: List<String> = arrayListOf<String>()       //品名
    var goodsUnit: List<String> = arrayListOf<String>()   //货物计量单位
    var goodsNum: List<Double> = arrayListOf<Double>()
    var predictWeight: List<Double> = arrayListOf<Double>()      //预计装载量
    var receiveMainAddress: String = ""
    var orderTime: String = ""      //预约日期
    var requireSendTime: String = ""      //发货时间
    var requireReceiveTime: String = ""      //到货时间
    var requireReturnTime: String = ""      //要求回单时间
}
