/*
 * One payment receipt: the amount defaults to 0.0, and the time and payment mode name default to
 * null.
 */
package com.vellario.common.beans

/**
 * 收款记录
 */
class BillCollectRecordBean {
    var payMoney: Double = 0.0                 //收款金额
    var createTime: String? = null             //收款时间
    var paymentModeName: String? = null        //付款方式
}
