/*
 * Links a carrier's ID and name to its list of drivers.
 */
package com.vellario.common.beans

class CarOwnCarrierBean {
    var driverList: List<DriverBean>? = null
    var carrierId: String? = null
    var carrierName: String? = null
}
