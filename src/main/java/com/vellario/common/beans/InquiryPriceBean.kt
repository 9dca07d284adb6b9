package com.vellario.common.beans

class InquiryPriceBean {
    var id: String? = null //运单id

    var sendFirst: String? = null //发货第一地址
    var sendSecond: String? = null //发货第二地址
    var reciveFirst: String? = null //收货第一地址
    var reciveSecond: String? = null //收货第二地址

    var goods: String? = null//货物种类

    var requireSendTime: String? = null//发货时间要求
    var requireReceiveTime: String? = null//收货时间要求

    var length: String? = null//车长
    var vehicleType: String? = null//车辆类型

    /**
     * Defaults to 0.0, so a missing price reads as zero, not null.
     */
    var quotedPrice: Double = 0.0 //参考价
}
