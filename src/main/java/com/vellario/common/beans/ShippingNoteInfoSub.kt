/*
 * Extends ShippingNoteInfo with a send timestamp and a receivable flag.
 */
package com.vellario.common.beans

import com.hdgq.locationlib.entity.ShippingNoteInfo

class ShippingNoteInfoSub : ShippingNoteInfo() {
    var timestamp: Long? = null// 发货时间戳
    var received = false //可否收货
}
