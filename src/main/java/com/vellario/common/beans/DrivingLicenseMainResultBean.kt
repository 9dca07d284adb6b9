/*
 * Holds vehicle license recognition fields, each a WordsBean bound by @SerializedName to a Chinese
 * label key. issueDateFormat and registerDateFormat turn the yyyyMMdd issue and register dates
 * into yyyy-MM-dd on each read. Both return null when StringUtil.isNotBlank rejects the text.
 */
package com.vellario.common.beans

import com.google.gson.annotations.SerializedName
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil

/**
 * 识别结果
 */
class DrivingLicenseMainResultBean {
    //品牌
    @SerializedName(value = "品牌型号")
    var brand :WordsBean?=null

    //发证日期 "yyyyMMdd"
    @SerializedName(value = "发证日期")
    var dateOfIssue :WordsBean?=null

    //使用性质
    @SerializedName(value = "使用性质")
    var natureOfUse :WordsBean?=null

    //发动机号
    @SerializedName(value = "发动机号码")
    var engineNumber :WordsBean?=null

    //号牌号码
    @SerializedName(value = "号牌号码")
    var carNumber :WordsBean?=null

    //所有人
    @SerializedName(value = "所有人")
    var owner :WordsBean?=null

    //住址
    @SerializedName(value = "住址")
    var address :WordsBean?=null

    //注册日期 "yyyyMMdd"
    @SerializedName(value = "注册日期")
    var dateOfRegister :WordsBean?=null

    //车辆识别代号
    @SerializedName(value = "车辆识别代号")
    var idNumber :WordsBean?=null

    //车辆类型
    @SerializedName(value = "车辆类型")
    var carType :WordsBean?=null


    val issueDateFormat: String? get() {
        // For a dateOfIssue words value of "20150610", DateUtil.transformDate is asked for
        // "2015-06-10".
        return if(StringUtil.isNotBlank(dateOfIssue?.words)){
            DateUtil.transformDate(dateOfIssue?.words ?: "","yyyyMMdd","yyyy-MM-dd")
        }else{
            null
        }
    }

    val registerDateFormat: String? get() {
        // This is the same conversion applied to dateOfRegister. The empty-string fallback only
        // supplies a non-null argument once the check has passed.
        return if(StringUtil.isNotBlank(dateOfRegister?.words)){
            DateUtil.transformDate(dateOfRegister?.words ?: "","yyyyMMdd","yyyy-MM-dd")
        }else{
            null
        }
    }

    override fun toString(): String {
        // Prints the raw WordsBean fields rather than the reformatted dates.
        // DrivingLicenseMainFormBean.toString nests this output.
        return "DrivingLicenseMainResultBean(brand=$brand, dateOfIssue=$dateOfIssue, natureOfUse=$natureOfUse, engineNumber=$engineNumber, carNumber=$carNumber, owner=$owner, address=$address, dateOfRegister=$dateOfRegister, idNumber=$idNumber, carType=$carType)"
    }

}
