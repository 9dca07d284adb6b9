/*
 * Contract for tracking waybills in transit and reporting location.
 */
package com.vellario.common.service.presenter

interface ILocationPresenter {

    fun requestWaybill()

    fun uploadLocation(lat: Double, lng: Double)

    fun checkAllOrderInTransit()
}
