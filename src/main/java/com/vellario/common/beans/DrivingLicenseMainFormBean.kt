/*
 * Mirrors the JSON parsed from DrivingLicenseMainBean.formData: a log id, the result count and the
 * recognized fields. words_result_num stays 0 when that key is absent.
 */
package com.vellario.common.beans

/**
 * 行驶证接口之后返回的数据对象
 */
class DrivingLicenseMainFormBean {
    var log_id :String?=null //数据id
    var words_result_num :Int =0 //识别结果数
    var words_result :DrivingLicenseMainResultBean? = null //识别结果

    override fun toString(): String {
        return "DrivingLicenseMainFormBean(log_id=$log_id, words_result_num=$words_result_num, words_result=$words_result)"
    }

}
