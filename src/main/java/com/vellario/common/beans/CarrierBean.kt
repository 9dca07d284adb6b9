package com.vellario.common.beans

/**
 * 承运商
 */
class CarrierBean {
    var id: String? = null             //承运商ID
    var name: String? = null           //名称
    var tel: String? = null            //电话
    var sex: Int = 1                   //性别 0女 1男
    var headImage: String? = null      //头像
    var createTime: String? = null     //绑定/入驻时间
    var status: Int = 0                //1已绑定，其它为邀请中
    var count: Int = 0                 //运单数
}
