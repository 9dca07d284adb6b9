/*
 * Holds a driver's license recognition result: Gson fills each WordsBean field from the Chinese
 * label key named in its @SerializedName. The four computed properties reformat the birth,
 * first-issue, validity-start and validity-end date texts from yyyyMMdd to yyyy-MM-dd. Each one is
 * recomputed on every read and returns null when StringUtil.isNotBlank rejects the stored text.
 */
package com.vellario.common.beans

import com.google.gson.annotations.SerializedName
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil

/**
 * 驾驶证识别返回
 */

class DriverLicenseResultBean {
    //姓名
    @SerializedName(value = "姓名")
    var name :WordsBean?=null

    //性别
    @SerializedName(value = "性别")
    var sex :WordsBean?=null

    //国籍
    @SerializedName(value = "国籍")
    var nationality :WordsBean?=null

    //住址
    @SerializedName(value = "住址")
    var address :WordsBean?=null

    //生日
    @SerializedName(value = "出生日期")
    var birthday :WordsBean?=null

    //初次领证日期
    @SerializedName(value = "初次领证日期")
    var dateOfFirst :WordsBean?=null

    //驾驶的车型
    @SerializedName(value = "准驾车型")
    var drivingModel :WordsBean?=null

    //准驾起始日期
    @SerializedName(value = "有效期限")
    var dateOfBegin :WordsBean?=null

    //准驾结束日期
    @SerializedName(value = "至")
    var dateOfEnd :WordsBean?=null

    //证号
    @SerializedName(value = "证号")
    var idNumber :WordsBean?=null


    // yyyyMMdd -> yyyy-MM-dd
    val birthdayFormat: String? get() {
        // For a birthday words value of "19900115", DateUtil.transformDate is asked to read it as
        // yyyyMMdd and write it as yyyy-MM-dd, giving "1990-01-15".
        return if(StringUtil.isNotBlank(birthday?.words)){
            // words is read again after the check, so the empty-string fallback only gives the
            // call a non-null String here.
            DateUtil.transformDate(birthday?.words ?: "","yyyyMMdd","yyyy-MM-dd")
        }else{
            null
        }
    }

    val firthDateFormat: String? get() {
        return if(StringUtil.isNotBlank(dateOfFirst?.words)){
            DateUtil.transformDate(dateOfFirst?.words ?: "","yyyyMMdd","yyyy-MM-dd")
        }else{
            null
        }
    }

    val beginDateFormat: String? get() {
        return if(StringUtil.isNotBlank(dateOfBegin?.words)){
            // dateOfBegin comes from the validity-period key and dateOfEnd from the "至" key, so
            // both ends of the range go through this same conversion.
            DateUtil.transformDate(dateOfBegin?.words ?: "","yyyyMMdd","yyyy-MM-dd")
        }else{
            null
        }
    }

    val endDateFormat: String? get() {
        return if(StringUtil.isNotBlank(dateOfEnd?.words)){
            DateUtil.transformDate(dateOfEnd?.words ?: "","yyyyMMdd","yyyy-MM-dd")
        }else{
            null
        }
    }
}
