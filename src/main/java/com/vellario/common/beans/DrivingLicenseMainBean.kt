/*
 * Wraps a driving license recognition response whose formData holds JSON text. The getters strip
 * backslashes from it and parse it with Gson into DrivingLicenseMainFormBean.
 */
package com.vellario.common.beans

import com.google.gson.Gson
import com.qcloud.qclib.utils.StringUtil

/**
 * 行驶证的第一层
 */
class DrivingLicenseMainBean{
    var formData :String ? =null
    var imgData : ImageBean?=null
    var msg :String ? =null

    /**
     * 去掉formData中的反斜杠，便于还原成DrivingLicenseMainFormBean
     */
    val formDataFormat: String? get() {
        return StringUtil.replace(formData?:"","\\","")
    }

    val formDataObj: DrivingLicenseMainFormBean? get() {
        // A null formData reaches Gson as an empty string, because the "{}" fallback applies only
        // if replace returns null. Each read creates a new Gson and parses again.
        return Gson().fromJson(formDataFormat?:"{}", DrivingLicenseMainFormBean::class.java)
    }
}
