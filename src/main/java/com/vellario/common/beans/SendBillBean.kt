/*
 * A serializable send bill record holding the sent, received and damaged quantities, carrier
 * price, unit and a seen flag.
 */
package com.vellario.common.beans

import java.io.Serializable

class SendBillBean : Serializable {

    private val serialVersionUID: Long = 936

    var sendBillNo: String = ""

    var sendGoodsNum = 0.0

    var receiveGoodsNum = 0.0

    var damageGoodsNum = 0.0

    var isSee: Boolean = false

    /** The same flag, as the receiver's sign page sets it. */
    var see: Boolean
        /**
         * These accessors get their own JVM names because the default setSee would clash with the
         * setter generated for isSee.
         */
        @JvmName("seeOf") get() = isSee
        @JvmName("seeAssign") set(value) {
            isSee = value
        }

    var carrierPrice = 0.0

    var goodsUnit: String? = null
}
