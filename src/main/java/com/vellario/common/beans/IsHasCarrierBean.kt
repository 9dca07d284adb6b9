/*
 * Holds success and info flags, a status defaulting to 1, and carrier id and name.
 */
package com.vellario.common.beans

class IsHasCarrierBean {
    var isSuccess:Boolean = false
    var hasInfo: Boolean = false
    var status: Int = 1
    var carrierId: String? = null
    var carrierName: String? = null
}
