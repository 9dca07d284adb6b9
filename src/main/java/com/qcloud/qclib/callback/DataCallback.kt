/*
 * Defines the callback for a request result, which reports either the data with the server's
 * message or a status code with an error message.
 */
package com.qcloud.qclib.callback

/**
 * 请求结果回调：成功时给出数据和服务器的提示
 */
interface DataCallback<T> {
    fun onSuccess(t: T?, message: String?)

    fun onError(status: Int, message: String)
}
