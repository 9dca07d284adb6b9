/*
 * Keeps raw form text, strips every backslash from it in formDataFormat, and parses the result
 * with Gson into an OCRFormBean in formDataObj; each read of formDataObj parses again.
 */
package com.vellario.common.beans

import com.google.gson.Gson
import com.qcloud.qclib.utils.StringUtil

class OCRBean {
    var imgData: ImageBean? = null
    var formData: String? = null
    var msg: String? = null

    val formDataObj: OCRFormBean? get() {
        return Gson().fromJson(formDataFormat ?: "{}", OCRFormBean::class.java)
    }

    val formDataFormat: String? get() {
        return StringUtil.replace(formData ?: "", "\\", "")
    }
}
