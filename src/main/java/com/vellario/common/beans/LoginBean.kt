/*
 * Plain holder of ids, a token and send codes, plus load defaulting to 0 and userType to 1.
 */
package com.vellario.common.beans

class LoginBean {

    var load = 0//标记
    var id: String? = null
    var iosSendCode: String? = null
    var androidSendCode: String? = null
    var targetId:String? = null
    var token:String? = null
    var senderCode: String? = null
    var userType = 1
}
