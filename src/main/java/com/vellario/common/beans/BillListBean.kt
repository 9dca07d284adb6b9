/*
 * Holds one page of bills with totals; noMoreData is true for a null list or a short page, such as
 * 7 of 20.
 */
package com.vellario.common.beans

class BillListBean {
    var list: List<BillBean>? = null
    var totalPrices: Double = 0.0
    var totalRow: Int = 0

    fun noMoreData(pageSize: Int): Boolean {
        if (list == null) {
            return true
        }
        return list!!.size < pageSize
    }
}
