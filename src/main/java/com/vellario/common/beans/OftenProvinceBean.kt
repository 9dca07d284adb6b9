package com.vellario.common.beans

/**
 * 常跑线路省份
 */
class OftenProvinceBean {
    var code: String? = null           //省份编码
    var areaName: String? = null       //省份名称
    var isSelect: Boolean = false      //是否选中

    /**
     * Same flag as isSelect, for callers that write `select`. Its setter has another JVM name so
     * it does not clash with setSelect() of isSelect.
     */
    var select: Boolean
        get() = isSelect
        @JvmName("setSelectFlag")
        set(value) {
            isSelect = value
        }
}
