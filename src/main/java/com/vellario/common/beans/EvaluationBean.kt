/*
 * Groups the driver's evaluation, the consignor's evaluation and the per-waybill evaluations under
 * a type that starts at 1.
 */
package com.vellario.common.beans

/**
 * 评价
 */

class EvaluationBean {
    var type =1
    var driver : DriverEvaluationBean? =null //司机的评价内容
    var consignor : ConsignorEvaluationBean? =null //托运方的评价内容
    var list : List<WaybillEvaluationBean>? = null //运单承运评价内容
}
