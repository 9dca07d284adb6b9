package com.vellario.common.beans

/**
 * 银行名称
 */
class BankNameBean {
    var id: String? = null             //银行ID
    var value: String? = null          //银行名称
}
