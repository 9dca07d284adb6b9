/*
 * Wallet opening result, carrying only the address of the wallet page.
 */
package com.vellario.common.beans

/**
 * 开通钱包返回
 */
class WalletBean {
    var url: String? = null            //钱包页面地址
}
