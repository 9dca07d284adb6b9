package com.vellario.common.beans

/**
 * 常跑线路省份
 */
class OftenProvinceBean {
    var code: String? = null           //省份编码
    var areaName: String? = null       //省份名称
    var isSelect: Boolean = false      //是否选中
}
