package com.vellario.common.beans

/**
 * 图片验证码
 */
class PicCodeBean{
    /**
     * base64Str
     */
    var vcodeImage:String?=null
}
