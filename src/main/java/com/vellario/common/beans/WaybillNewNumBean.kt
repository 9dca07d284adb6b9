package com.vellario.common.beans

/**
 * Counts default to 0, so a missing field reads as nothing pending.
 */
class WaybillNewNumBean {
    //待抢运单
    var order:Int = 0
    //我的新单(运单)
    var waybill:Int = 0
    //待取货
    var pickupOut:Int = 0
    //待签收
    var receiveTime:Int = 0
    //待员工确认
    var waitStaffConfirm:Int = 0
}
