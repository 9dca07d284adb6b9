/*
 * Holds a user's profile, balance, wallet status and lists of related ids. sex defaults to 1 and
 * balance to 0.0, and the other fields start null.
 */
package com.vellario.common.beans

class UserInfoBean {
    var id: String? = null
    var name: String? = null
    var sex: Int = 1
    var headImage: String? = null
    var qrcode: String? = null
    var targetId: String? = null
    var balance: Double = 0.toDouble()
    var expiryDate: String? = null
    var validEndDate: String? = null
    var camionList: List<String>? = null
    var carrierList: List<String>? = null
    var driverList: List<String>? = null
    var walletStatus: Int = 0
    var bankCard: String? = null
}
