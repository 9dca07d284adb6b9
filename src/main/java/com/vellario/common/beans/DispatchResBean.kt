package com.vellario.common.beans

/**
 * 返回内容
 * 派单成功时返回派单id
 * 失败时为null
 */
class DispatchResBean {
    /**
     * 派单成功返回派单ID
     */
    var waybillId: String? = null
}
