/*
 * Holds the workbench waybill list plus counts of waybills awaiting acceptance and price entry.
 */
package com.vellario.common.beans

class CarrierWorkbenchBean {
    var list: List<WaybillBean>? = null
    var waitForOrderNum = 0 //待接单
    var enquiryPriceNum = 0 //待录价
}
