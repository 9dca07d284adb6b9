/*
 * Holds a vehicle-license submission as mutable properties. Every field is a nullable string
 * starting at null, except two Int flags that start at 1, and toString renders the whole record as
 * one line.
 */
package com.vellario.common.beans

class SubmitDrivingLicenseBean {
    var leftImg: String? = null     //图片
    /**
     * Defaults to 1, so a new bean already carries a value here. This class does not check other
     * values.
     */
    var onLine: Int = 1     //线上行驶证
    var expiringDate: String? = null     //有效期止
    var vehicleType: String? = null     //车辆类型编号
    var vehicleTypeName: String? = null     //车辆类型名
    var owner: String? = null     //所有人
    var address: String? = null     //地址
    var useCharacter: String? = null     //使用性质
    var model: String? = null     //品牌型号
    var vin: String? = null     //车辆识别代号
    var engineNo: String? = null     //发动机号码
    var registerDate: String? = null     //注册日期
    var issueDate: String? = null     //发证日期
    var rightImg: String? = null     //右侧图
    /**
     * This field and the later mass, dimension and length fields are plain strings, so no unit or
     * numeric range is enforced here.
     */
    var approvedLoad: String? = null     //核定载重
    var curbWeight: String? = null     //整备质量
    var tractionMass: String? = null     //牵引总质量
    var totalMass: String? = null     //总质量
    var dimensionHeight: String? = null
    var dimensionLength: String? = null
    var dimensionWidth: String? = null
    var licenseType: Int = 1     //车牌识别类型
    var ratifiedSeatingCapacity: String? = null
    var carLength: String? = null
    var compulsoryAbandonmentDate: String? = null
    var emissionStandard: String? = null     //环保排放标准
    var plateNo: String? = null     //车牌号

    /**
     * Prints all 27 properties, in an order that differs from their declarations. Unset nullable
     * fields appear as the literal text null.
     */
    override fun toString(): String {
        return "SubmitDrivingLicenseBean(leftImg=$leftImg, plateNo=$plateNo, vehicleType=$vehicleType, vehicleTypeName=$vehicleTypeName, owner=$owner, address=$address, useCharacter=$useCharacter, model=$model, vin=$vin, engineNo=$engineNo, registerDate=$registerDate, issueDate=$issueDate, rightImg=$rightImg, approvedLoad=$approvedLoad, compulsoryAbandonmentDate=$compulsoryAbandonmentDate, curbWeight=$curbWeight, dimensionHeight=$dimensionHeight, dimensionLength=$dimensionLength, dimensionWidth=$dimensionWidth, carLength=$carLength, expiringDate=$expiringDate, licenseType=$licenseType, onLine=$onLine, ratifiedSeatingCapacity=$ratifiedSeatingCapacity, totalMass=$totalMass, tractionMass=$tractionMass, emissionStandard=$emissionStandard)"
    }
}
