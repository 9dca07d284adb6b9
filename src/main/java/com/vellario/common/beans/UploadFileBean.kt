/*
 * Upload result with a file id and address, plus a local code that tells uploads apart.
 */
package com.vellario.common.beans

/**
 * 上传文件返回
 */
class UploadFileBean {
    var id: String? = null             //文件ID
    var url: String? = null            //文件地址
    var code: Int = 0                  //本地请求标记，区分是哪次上传的结果
}
