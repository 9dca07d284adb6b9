/*
 * Holds waybill totals: a delivered-order count, freight paid, and two StatisticsPieBean lists
 * that start null.
 */
package com.vellario.common.beans

class WaybillStatisticsBean {
    var orderDeliver: Int = 0
    var payFreight:Double = 0.0
    var addressAndOrder:MutableList<StatisticsPieBean>? = null
    var goodsTypeAndOrder:MutableList<StatisticsPieBean>? = null
}
