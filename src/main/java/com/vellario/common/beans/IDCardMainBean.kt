/*
 * Wraps an ID card front-side recognition response. Its formData JSON text is stripped of
 * backslashes and then parsed by Gson into IDCardMainFormBean.
 */
package com.vellario.common.beans

import com.google.gson.Gson
import com.qcloud.qclib.utils.StringUtil

/**
 * 身份证正面第一层
 */
class IDCardMainBean{
    var formData :String ? =null
    var imgData : ImageBean?=null
    var msg :String ? =null

    /**
     * 去掉formData中的反斜杠，便于还原成IDCardMainFormBean
     */
    val formDataFormat: String? get() {
        return StringUtil.replace(formData?:"","\\","")
    }

    val formDataObj: IDCardMainFormBean? get() {
        // A null formData reaches Gson as an empty string, because the "{}" fallback applies only
        // if replace returns null.
        return Gson().fromJson(formDataFormat?:"{}",IDCardMainFormBean::class.java)
    }
}
