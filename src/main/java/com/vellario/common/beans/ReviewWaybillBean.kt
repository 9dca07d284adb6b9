/*
 * Groups a waybill id and driver phone with its review lines.
 */
package com.vellario.common.beans

class ReviewWaybillBean {

    var id: String? = null

    var driverTel: String? = null

    var list: List<ReviewWaybillInfoBean>? = null
}
