/*
 * Wraps a certificate-recognition response whose formData is a JSON string. formDataFormat strips
 * every backslash from it, and formDataObj parses the result with Gson into DriverLicenseFormBean.
 */
package com.vellario.common.beans

import com.google.gson.Gson
import com.qcloud.qclib.utils.StringUtil

/**
 * 证件识别接口返回数据
 */
class DriverLicenseBean {
    var imgData: ImageBean? = null
    var msg: String? = null
    var formData: String? = null
        get() = field

    /**
     * 去除返回数据中的转义字符 \ 后的数据
     */
    val formDataFormat: String
        get() = StringUtil.replace(formData ?: "", "\\", "")

    /**
     * 将返回数据转换成对象
     */
    val formDataObj: DriverLicenseFormBean?
        get() {
            // Each read builds a new Gson and parses the data again.
            val gson = Gson()
            return gson.fromJson<DriverLicenseFormBean>(formDataFormat ?: "{}", DriverLicenseFormBean::class.java)
        }
}
