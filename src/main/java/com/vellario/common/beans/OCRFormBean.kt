/*
 * Parsed form result holding an error message, an error code and the recognized data; toString
 * prints all three.
 */
package com.vellario.common.beans

class OCRFormBean {
    var error_msg: String? = null
    var error_code = 0
    var data: OCRResultBean? = null

    override fun toString(): String {
        return "OCRFormBean(data=$data, error_code=$error_code, error_msg=$error_msg)"
    }
}
