/*
 * Mirrors the JSON parsed from IDCardMainBean.formData: a log id, the result count and the
 * front-side fields.
 */
package com.vellario.common.beans

/**
 * 身份证正面接口之后返回的数据
 */

class IDCardMainFormBean {
    var log_id :String?=null //数据id
    var words_result_num :Int =0 //识别结果数
    var words_result :IDCardMainResultBean? = null //识别结果

    override fun toString(): String {
        return "IDCardMainFormBean(log_id=$log_id, words_result_num=$words_result_num, words_result=$words_result)"
    }

}
