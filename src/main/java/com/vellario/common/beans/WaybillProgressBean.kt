package com.vellario.common.beans

/**
 * 运单流程节点
 */
class WaybillProgressBean {
    var type: Int = 0                  //节点类型 1提货 2签收
    var name: String? = null           //节点名称
    var time: String? = null           //时间
    var warning: String? = null        //提示/备注
    var userName: String? = null       //操作人
    var imgs: String? = null           //图片
}
