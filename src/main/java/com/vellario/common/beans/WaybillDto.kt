/*
 * Data class pairing a waybill number with two nullable permission flags.
 */
package com.vellario.common.beans

data class WaybillDto(
        var wayBillNo	:   String? = null,
        var addSendBillAble	: Boolean? =  null,
        var sendCheckInAble : Boolean? = null
)
