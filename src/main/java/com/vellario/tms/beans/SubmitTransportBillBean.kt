package com.vellario.tms.beans

/**
 * 提交的运输单据：单据类型与图片 id（以 ; 分隔）
 */
class SubmitTransportBillBean {
    var images: String? = null
    var type: String? = null
}
