package com.vellario.common.beans

import java.io.Serializable

/**
 * Serializable, so changing fields alters the serialized form of stored or passed copies.
 */
class SendBillBean : Serializable {

    private val serialVersionUID: Long = 936

    var sendBillNo: String = ""

    var sendGoodsNum = 0.0

    var receiveGoodsNum = 0.0

    var damageGoodsNum = 0.0

    var isSee: Boolean = false

    var carrierPrice = 0.0

    var goodsUnit: String? = null
}
