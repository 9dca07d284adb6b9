package com.vellario.common.beans

import java.io.Serializable

/**
 * 提交补贴费用，随运单一起转成JSON
 * Serializable because SubmitWaybillBean, which holds the list, goes through an Intent.
 */
class SubmitSubsidyBean : Serializable {
    var type: Int = 0                  //调整类型 0补贴 1扣款 2增加 3扣减
    var costType: String? = null       //项目名称
    var money: Double = 0.0            //金额
    var remarks: String? = null        //说明
}
