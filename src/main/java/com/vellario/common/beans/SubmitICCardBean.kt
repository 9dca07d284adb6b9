/*
 * Mutable holder of nullable string fields, all null until set. Nothing here validates them, and
 * the dimensions and seating capacity are text, not numbers.
 */
package com.vellario.common.beans

class SubmitICCardBean {
    var icImg: String? = null      //照片
    var dimensionWidth: String? = null
    var issueDate: String? = null
    var plateNo: String? = null
    var name: String? = null
    var issuingAuthority: String? = null     //发证机关
    var dimensionHeight: String? = null
    var vehicleType: String? = null
    var ratifiedSeatingCapacity: String? = null
    var roadTransportationNo: String? = null
    var dimensionLength: String? = null
    var jiangXiCartoon: String? = null     //江西用
}
