/*
 * Describes a driver for listing, with flags for certificate validity; driverAge reads "0" when
 * unset.
 */
package com.vellario.common.beans

class DriverBean {
    var id: String? = null
    var name: String? = null
    var sex: Int = 1 //1男  2女
    var tel: String? = null
    /**
     * 司机证件信息 年龄
     */
    var driverAge: String? = null
        get() = field ?: "0"

    var driverClass: String? = null

    var carrierNameList: List<String>? = null

    var driverValidBeginDate: String? = null
    var driverValidEndDate: String? = null
    /**
     * 证件已过期
     */
    var past: Boolean = false
    /**
     * 证件即将过期
     */
    var overdue: Boolean = false

    /**
     * 司机资料未填写
     */
    var isInfo: Boolean = false
    /**
     * 是否自有司机
     */
    var isOneself: Boolean = false
    /**
     * 是否确认
     */
    var isConfirm: Boolean = false

    var easemobId: String? = null


    /**
     * For an own driver only isInfo matters: true gives the fill-in prompt and false gives an
     * empty string. For any other driver the text names what is pending, whether that is an
     * unconfirmed driver, missing info or both. For example, isInfo true with isConfirm false
     * yields the combined message, and both false yields only the unconfirmed one.
     */
    val remark: String get() {
        return if (isOneself) {
            if (isInfo) {
                "资料未填写，点击填写"
            } else {
                ""
            }
        } else {
            if (!isInfo) {
                if (!isConfirm) {
                    "司机未确认"
                }else{
                    ""
                }
            } else {
                if (isConfirm) {
                    "资料未填写"
                } else {
                    "司机未确认-资料未填写"
                }
            }
        }
    }
}
