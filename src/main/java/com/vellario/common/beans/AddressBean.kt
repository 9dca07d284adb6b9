/*
 * Serializable shipping or receiving address; every field is a nullable string that starts as null
 * until filled in.
 */
package com.vellario.common.beans

import java.io.Serializable

/**
 * 收发货地址
 */
class AddressBean : Serializable {
    private val serialVersionUID: Long = 1L

    var id: String? = null             //地址ID
    var name: String? = null           //地址名称
    var province: String? = null       //省
    var city: String? = null           //市
    var allAddress: String? = null     //完整地址
    var contact: String? = null        //联系人
    var tel: String? = null            //联系电话
}
