package com.vellario.common.beans

/**
 * 投诉类型
 */
class ComplaintTypeBean {
    var id: String? = null             //类型ID
    var value: String? = null          //类型名称
    var isSelect: Boolean = false      //是否选中
}
