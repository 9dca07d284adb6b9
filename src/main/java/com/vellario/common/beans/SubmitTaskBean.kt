/*
 * Holds a task submission. Every field defaults to an empty string except id, which stays null
 * until set.
 */
package com.vellario.common.beans

class SubmitTaskBean {

    var id: String? = null     //任务ID
    var clientId: String = ""      //委托方id
    var businessType: String = ""//业务类型
    var goodsType: String = ""       //品种
    var goodsName: String = ""       //品名
    var goodsUnit: String = ""       //货物计量单位
    var taskTotalNum: String = ""       //总数量
    var name: String = ""
    var beginTime: String = ""

    /**
     * String fields are wrapped in single quotes but id is not, so an unset id prints as a bare
     * null.
     */
    override fun toString(): String {
        return "SubmitTaskBean(id=$id, clientId='$clientId', businessType='$businessType', goodsType='$goodsType', goodsName='$goodsName', goodsUnit='$goodsUnit', taskTotalNum='$taskTotalNum', name='$name', beginTime='$beginTime')"
    }
}
