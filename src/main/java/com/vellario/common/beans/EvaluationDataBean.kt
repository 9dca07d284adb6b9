/*
 * Holds the evaluation data saved for one waybill. It carries three rates kept as strings, the
 * sender's province, city, district and full address, and the evaluations the driver and the
 * sender give each other, plus per-waybill items.
 */
package com.vellario.common.beans

/**
 * 保存的评价数据
 */

class EvaluationDataBean {
    var orderWaybillId :String ? =null

    var timelyRate :String ? =null
    var integrityRate :String ? =null
    var qualityRate :String ? =null

    var sendProvince :String ? =null
    var sendCity :String ? =null
    var sendDistrict :String ? =null
    var sendAllAddress :String ? =null

    var driverEvaluateSend : ConsignorEvaluationBean? =null //司机对发货人的评价
    var sendEvaluateDriver : DriverEvaluationBean? =null //发货人对司机的评价
    var list : List<WaybillEvaluationBean>? = null //运单承运评价内容
}
