/*
 * Holds one complaint together with its handling history in complaintDealLogs. The getters on
 * content, createDate, stateStr, typeName and waybillNo return an empty string instead of null,
 * while updateDate, type, pic and the ids can still be null.
 */
package com.vellario.common.beans

class ComplaintBean{
    var complaintDealLogs: List<ComplaintLogBean>? = null
    var content: String? = null
        get() = field ?: ""
    /**
     * 创建时间
     */
    var createDate: String? = null
        get() = field ?: ""
    /**
     * 更新时间
     */
    var updateDate: String? = null
    /**
     * 状态 1 : 待经理处理 ，2：待运营处理，3：已处理，4：已撤回
     */
    var state: Int = 0
    /**
     * stateStr is stored text, not derived from state, so the two can disagree.
     */
    var stateStr: String? = null
        get() = field ?: ""
    /**
     * 投诉类型
     */
    var type: String? = null
    var typeName: String? = null
        get() = field ?: ""
    /**
     * 投诉照片
     */
    var pic: String? = null
    var imgs: List<String>? = null
    /**
     * 投诉人 id（货主，司机，车主）
     */
    var tsrId: String? = null
    /**
     * 投诉人名称
     */
    var tsrName: String? = null
    /**
     * 投诉人电话
     */
    var phone: String? = null
    /**
     * 承运人 id
     */
    var cyrId: String? = null
    /**
     * 司机 id
     */
    var sjId: String? = null
    /**
     * 投诉人类型 1 货主 2 司机 3 车主
     */
    var tsType: Int = 0
    /**
     * 运单号
     */
    var waybillNo: String? = null
        get() = field ?: ""
}
