/*
 * One driver to bind, holding a title, name and phone number.
 */
package com.vellario.common.beans

/**
 * 绑定司机，整个列表经Gson转成JSON提交
 */
class BindDriverBean {
    var title: String? = null         //标题
    var name: String? = null           //司机姓名
    var tel: String? = null            //司机手机号
}
