/*
 * Holds one evaluation with three integer ratings, a numeric score and text; content reads as
 * empty when unset, and type starts at 2.
 */
package com.vellario.common.beans

class ConsignorEvaluationBean {
    var id: String? = null
    var orderWaybillId: String? = null
    var orderItemId: String? = null
    var loadingTimely: Int = 0
    var goodsCompliance: Int = 0
    var solveTimely: Int = 0
    var score: Double = 0.toDouble()
    var content: String? = null
        get() = field ?: ""
    var createUser: String? = null
    var createTime: String? = null
    var type: Int = 2
}
