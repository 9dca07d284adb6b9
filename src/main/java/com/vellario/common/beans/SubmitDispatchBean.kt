/*
 * Collects the order, carrier, camionId and driver ids, the payment method, carrier prices and
 * order item ids for a dispatch submission.
 */
package com.vellario.common.beans

import java.util.ArrayList

class SubmitDispatchBean {

    var orderId: String? = null

    var carrierId: String? = null

    var camionId: String? = null

    var driverId: String? = null

    var carrierPaymentMethod: Int = 0

    /**
     * This list is nullable, unlike carrierTotalPrices and orderItemIds.
     */
    var carrierPrices: List<Double>? = ArrayList()

    var carrierTotalPrice = 0.0

    var carrierTotalPrices: List<Double> = ArrayList()

    var orderItemIds: List<String> = ArrayList()
}
