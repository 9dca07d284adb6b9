/*
 * Order result whose id and number come from the server, while the four other fields are filled
 * locally. It is Serializable, so the whole object can be passed on.
 */
package com.vellario.common.beans

import java.io.Serializable

/**
 * 下单结果
 */
class OrderResBean : Serializable {
    private val serialVersionUID: Long = 1L

    var id: String? = null             //订单ID
    var orderNo: String? = null        //订单号
    var beginCity: String? = null      //起始城市(本地填充)
    var endCity: String? = null        //到达城市(本地填充)
    var clientName: String? = null     //客户名称(本地填充)
    var goods: String? = null          //货物概要(本地填充)
}
