package com.vellario.common.beans

import com.google.gson.Gson
import com.qcloud.qclib.utils.StringUtil

class OCRBean {
    var imgData: ImageBean? = null
    var formData: String? = null
    var msg: String? = null

    fun getFormDataObj(): OCRFormBean {
        return Gson().fromJson(getFormDataFormat() ?: "{}", OCRFormBean::class.java)
    }

    /**
     * Strips backslashes so escaped JSON can parse; null formData becomes an empty string.
     */
    fun getFormDataFormat(): String? {
        return StringUtil.replace(formData ?: "", "\\", "")
    }
}
