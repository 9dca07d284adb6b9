/*
 * One handling step of a complaint, as listed in ComplaintBean.complaintDealLogs; dealContent and
 * createDate read as an empty string when unset.
 */
package com.vellario.common.beans

class ComplaintLogBean {
    /**
     * 投诉记录id
     */
    var id: String? = null
    /**
     * 投诉订单id
     */
    var complaintId: String? = null
    /**
     * 处理内容
     */
    var dealContent: String? = null
        get() = field ?: ""
    /**
     * 处理时间
     */
    var createDate: String? = null
        get() = field ?: ""
    /**
     * 操作人 ID
     */
    var createUser: String? = null
    /**
     * 操作人
     */
    var createUserName: String? = null
}
