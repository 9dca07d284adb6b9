/*
 * Shared app constants: a mutable contact number and push sequence, fixed location SDK parameters,
 * and billing method names.
 */
package com.vellario.common.constants

/**
 * 应用常量
 */
object AppConstants {

    /** 平台客服电话，启动时从服务器获取 */
    var CONTACT_TEL: String = ""

    /** 极光推送设置别名的序号，每次操作加 1 */
    var JPUSH_SEQUENCE: Int = 0

    /** 省/部货运平台定位 SDK 的认证参数（由平台分配） */
    const val locationAppSecurity = "YOUR_APP_SECURITY"
    const val locationCompanyCode = "YOUR_COMPANY_CODE"
    const val locationEnvironment = "release"

    /**
     * 承运运费计费方式：0 按货物单价逐项计费，1 整车一口价
     */
    object CalculationMethod {
        /**
         * Only key 1 maps to the fixed price, and 0 or any other value gives per-unit billing.
         */
        fun getName(key: Int): String = when (key) {
            1 -> "一口价"
            else -> "按单价计费"
        }
    }
}
