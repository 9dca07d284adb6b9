/*
 * Describes a vehicle and its carrier for Java serialization; expiringDate reads back as an empty
 * string when unset, so it never returns null.
 */
package com.vellario.common.beans

import java.io.Serializable

/**
 * 车辆
 */
class CarBean : Serializable {
    var id: String? = null
    companion object {
        /**
         * A fixed stream version ID keeps serialized instances readable after fields are added,
         * since Java would otherwise derive the ID from the class shape.
         */
        private const val serialVersionUID = 1378L
    }

    //承运商ID
    var carrierId: String? = null

    //承运商名称
    var carrierName: String? = null

    var carrierTel: String? = null

    //车牌号
    var plateNo: String? = null

    //车辆长度
    var carLength: String? = null

    //车型
    var vehicleType: String? = null

    //尺寸
    var dimensionLength: String? = null

    var subscription: Boolean = false

    var past: Boolean = false

    var checked: Boolean = false

    var policyInsuranceImg: Boolean = false

    var bodyDetailsImgs: Boolean = false

    //接单次数
    var routeNum: Int = 0

    //手机号
    var tel: String? = null

    //保险到期时间
    var expiringDate: String? = null
        get() = if (field == null) "" else field
}
