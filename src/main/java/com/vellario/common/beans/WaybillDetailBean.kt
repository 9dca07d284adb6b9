/*
 * Wraps a single nullable WaybillBean in orderWaybill.
 */
package com.vellario.common.beans

class WaybillDetailBean {
    var orderWaybill: WaybillBean? = null
}
