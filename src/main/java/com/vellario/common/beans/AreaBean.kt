package com.vellario.common.beans

/**
 * 省市区
 */
class AreaBean {
    var name: String? = null                 //地区名称
    var value: String? = null                //行政区划码
    var children: List<AreaBean>? = null     //下级地区
    var isSelect: Boolean = false            //是否选中
}
