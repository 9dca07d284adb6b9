/*
 * Holds one boolean flag for each action a waybill screen may offer, such as taking, cancelling,
 * check-in, entering bills, evaluating, reporting anomalies and complaints. Each flag is an
 * independent mutable property, and nothing in the class enforces combinations between them.
 */
package com.vellario.common.beans

/**
 * All flags default to false except addSendBillAble, which starts as true.
 */
class WaybillOperateBean {
    //抢运单
    var orderTakingAble:Boolean = false
    //接单
    var receiveAble:Boolean = false
    //取消接单
    var cancelAble:Boolean = false
    //签到(到达发货地)
    var sendCheckInAble:Boolean = false
    //录入送货单
    var addSendBillAble:Boolean = true
    //查看评价
    var viewEvaluationAble:Boolean = false
    //查看司机评价
    var viewEvaluationDriverAble:Boolean = false
    //评价司机
    var sendEvaluateDriverAble:Boolean = false
    //签到(客户处签收)
    var receiveCheckInAble:Boolean = false
    //录入签收单
    var addReceiveBillAble:Boolean = false
    //录入签收单
    var upReceipt:Boolean = false
    //评价
    var evaluateAble:Boolean = false
    //异常上报
    var upAbnormalAble:Boolean = false
    //客诉
    var complainAble:Boolean = false
    //设预计送达时间
    var setExpectTimeAble:Boolean = false
    //等待员工确认(显示此标识时不能走任何操作)
    var waitForAudit:Boolean = false
    //司机拒绝时显示
    var orderRejectAble:Boolean = false
    //员工后台审核时显示
    var driverAuditAble:Boolean = false
    //员工后台审核时显示
    var staffAuditAble:Boolean = false

}
