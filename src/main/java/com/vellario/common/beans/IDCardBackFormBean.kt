/*
 * Mirrors the JSON parsed from IDCardBackBean.formData. words_result_num keeps 0 when the key is
 * missing.
 */
package com.vellario.common.beans

/**
 * 身份证反面接口之后返回的数据
 */
class IDCardBackFormBean {
    var log_id :String?=null //数据id
    var words_result_num :Int =0 //识别结果数
    var words_result :IDCardBackResultBean? = null //识别结果

    override fun toString(): String {
        return "IDCardBackFormBean(log_id=$log_id, words_result_num=$words_result_num, words_result=$words_result)"
    }

}
