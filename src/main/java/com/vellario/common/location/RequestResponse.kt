package com.vellario.common.location

/**
 * 省部平台接口的返回：code 为 0 时成功，data 是数据，msg 是说明
 */
class RequestResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
