package com.vellario.common.beans

/**
 * 客户及其任务(录单时选择客户、关联任务)
 */
class ClientTaskBean {
    var id: String? = null                 //客户ID/任务ID
    var name: String? = null               //任务名称
    var abbr: String? = null               //客户简称
    var businessType: String? = null       //业务类型
    var businessTypeName: String? = null   //业务类型名称
    var goodsType: String? = null          //货物类型
    var goodsTypeName: String? = null      //货物类型名称
    var goodsName: String? = null          //货物名称
    var goodsUnit: String? = null          //货物单位
}
