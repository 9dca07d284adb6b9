package com.vellario.common.beans

/**
 * 推送配置/注册请求体
 */
class RequestPushBean {
    var appId: String? = null          //应用ID
    var appKey: String? = null         //应用签名
    var sign: String? = null           //签名标记
    var registerId: String? = null     //推送注册ID
    var pushChannel: Int = 0           //推送通道
    var brand: String? = null          //手机品牌
    var mobileModel: String? = null    //手机型号
}
