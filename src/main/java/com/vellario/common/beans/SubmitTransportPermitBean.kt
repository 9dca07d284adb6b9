/*
 * Mutable holder of nullable string fields, all null until set. The dates and dimensions are text,
 * so no date format or numeric range is enforced.
 */
package com.vellario.common.beans

class SubmitTransportPermitBean {
    var tradingImg: String? = null    //照片
    var owner: String? = null
    var plateNo: String? = null
    var vehicleType: String? = null
    var dimensionHeight: String? = null
    var dimensionLength: String? = null
    var dimensionWidth: String? = null
    var businessScope: String? = null
    var ratifiedSeatingCapacity: String? = null
    var issueDate: String? = null      //签发日期
    var address: String? = null
    var tradingCard: String? = null       //业户卡号
    var businessCertificate: String? = null
}
