/*
 * Holds optional send and receive area filters plus a time range. isNotEmpty tells whether any
 * filter is set, and clean clears them all.
 */
package com.vellario.common.beans

class WaybillFilterBean {

    var sendProvince: AreaBean? = null
    var sendCity: AreaBean? = null
    var sendDistrict: AreaBean? = null
    var receiveProvince: AreaBean? = null
    var receiveCity: AreaBean? = null
    var receiveDistrict: AreaBean? = null


    var beginTime: String? = null
    var endTime: String? = null

    /**
     * Checks only for null, so a blank beginTime still counts as a set filter.
     */
    val  isNotEmpty: Boolean
        get() = this.sendProvince != null
                || this.sendCity != null
                || this.sendDistrict != null
                || this.receiveProvince != null
                || this.receiveCity != null
                || this.receiveDistrict != null
                || this.beginTime != null
                || this.endTime != null

    /**
     * Resets exactly the eight fields isNotEmpty checks, so it reads false afterwards.
     */
    fun clean(){
        this.sendProvince = null
        this.sendCity = null
        this.sendDistrict= null
        this.receiveProvince = null
        this.receiveCity = null
        this.receiveDistrict = null
        this.beginTime = null
        this.endTime = null
    }

}
