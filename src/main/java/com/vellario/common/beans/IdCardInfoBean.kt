package com.vellario.common.beans

/**
 * 身份证信息
 */
class IdCardInfoBean {
    var name: String? = null           //姓名
    var idCard: String? = null         //身份证号
    var gender: String? = null         //性别
    var nation: String? = null         //民族
    var address: String? = null        //地址
    var effectiveDate: String? = null  //有效期开始日期
    var expiryDate: String? = null     //有效期结束日期
}
