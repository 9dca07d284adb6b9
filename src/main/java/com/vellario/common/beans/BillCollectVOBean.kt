package com.vellario.common.beans

import java.io.Serializable

/**
 * 已收款/已付款账单
 */
class BillCollectVOBean : Serializable {
    private val serialVersionUID: Long = 1L

    var id: String? = null                     //账单ID
    var carrierBillNo: String? = null          //承运商账单编号
    var clientBillNo: String? = null           //货主账单编号
    var createTime: String? = null             //生成时间
    var count: Int = 0                         //所含运单数
    var status: Int = 0                        //状态
    var statusName: String? = null             //状态名称
    var amountPay: Double = 0.0                //应收运费
    var paidMoney: Double = 0.0                //已收运费
    var remainderMoney: Double = 0.0           //剩余运费
    var paymentMode: Int = 0                   //收款方式 0财富号 1银行卡
    var paymentModeName: String? = null        //收款方式名称
    var wealthNo: String? = null               //财富号
    var cardNo: String? = null                 //银行卡号
}
