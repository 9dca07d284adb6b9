package com.vellario.common.beans

/**
 * 登录用户信息
 */
class UserBean {
    var id: String? = null             //用户ID
    var name: String? = null           //姓名
    var abbr: String? = null           //简称
    var tel: String? = null            //手机号
    var headImage: String? = null      //头像
    var targetId: String? = null       //环信ID
    var hasPassword: Boolean = false   //是否已设置密码
    /**
     * Defaults to 1 until it is set, as in LoginBean.
     */
    var userType: Int = 1              //用户类型
}
