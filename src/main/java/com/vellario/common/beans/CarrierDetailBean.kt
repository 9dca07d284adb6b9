/*
 * Bundles a carrier's drivers and vehicles into one object.
 */
package com.vellario.common.beans

class CarrierDetailBean {
    var driverList: List<DriverBean>? = null
    var camionList: List<CarBean>? = null
}
