package com.vellario.common.beans

/**
 * 发货人对司机的评价
 */
class DriverEvaluationBean {
    var timely: Int = 0                //准时送达
    var integrity: Int = 0             //货物完好
    var quality: Int = 0               //服务质量
    var score: Double = 0.0            //总评分
    var content: String? = null        //其他描述
}
