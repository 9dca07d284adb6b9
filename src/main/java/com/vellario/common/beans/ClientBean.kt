package com.vellario.common.beans

/**
 * 客户(货主)
 */
class ClientBean {
    var id: String? = null                 //客户ID
    var name: String? = null               //公司名称
    var abbr: String? = null               //客户简称
    var contact: String? = null            //联系人
    var tel: String? = null                //联系电话
    var businessType: String? = null       //默认业务类型
    var businessTypeName: String? = null   //默认业务类型名称
    var goodsType: String? = null          //默认货物类型
    var goodsTypeName: String? = null      //默认货物类型名称
    var goodsName: String? = null          //默认货物名称
}
