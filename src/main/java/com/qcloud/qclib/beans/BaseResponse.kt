package com.qcloud.qclib.beans

/**
 * 服务器返回的统一结构 {status, message, data}：200 成功，-400 登录过期，其他为错误
 */
open class BaseResponse<T> {
    var status: Int = 0
    var message: String? = null
    var data: T? = null
}
