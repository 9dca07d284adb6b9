package com.vellario.dispatch.beans

/**
 * 承运人详情的一个标签页：承运人ID与标签名(司机、车辆)
 */
class CarrierManagerBean {
    var id: String? = null
    var name: String? = null
}
