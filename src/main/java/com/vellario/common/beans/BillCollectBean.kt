/*
 * Holds a page of summary entries with their total and row count; noMoreData is true when list is
 * null or shorter than pageSize, so a full page of 20 returns false.
 */
package com.vellario.common.beans

class BillCollectBean {

    //支出或收入总额
    var totalPrices: Double = 0.0
    var totalRow: Int = 0
    var list: List<BillCollectVOBean>? = null


    fun noMoreData(pageSize: Int): Boolean {
        if (list == null) {
            return true
        }
        return list!!.size < pageSize
    }
}
