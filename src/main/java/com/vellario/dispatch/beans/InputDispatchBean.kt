/*
 * Mutable input holder for a dispatch, carrying the chosen order, carrier, vehicle and driver, the
 * goods items, the payment method and the carrier prices.
 */
package com.vellario.dispatch.beans

import com.vellario.common.beans.ReceiveGoodsInfoBean

/**
 * 功能描述:用于输入数据
 */
class InputDispatchBean{
    var orderId: String? = null
    var carrierId: String? = null
    var carId: String? = null
    var driverId: String? = null
    var carrierName: String? = null
    var driverName: String? = null
    /**
     * Items is nullable and starts null, while the per-item id and price lists below start as
     * empty lists.
     */
    var items: List<ReceiveGoodsInfoBean>? = null;
    var carNum: String? = null;
    var carrierPaymentMethod: Int = 0;
    var carrierTotalPrice: Double = 0.0;

    /**
     * 运单中各个详情单条目的id集合
     */
    var orderItemIds: MutableList<String> = ArrayList();
    /**
     * 运送方式为单价时，调度员输入的指定条目单价
     */
    var carrierPrices: MutableList<Double>? = ArrayList();

    /**
     * 运送方式为总价时，调度员输入的指定条目总价格
     */
    var carrierTotalPrices: MutableList<Double> = ArrayList();
}
