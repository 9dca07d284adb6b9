/*
 * Option item with an integer or string key, display text and a selection flag.
 */
package com.vellario.common.beans

/**
 * 键值对，服务器返回的业务类型、货物类型、车辆类型等也用它解析
 */
class KeyValueBean {
    var key: Int = 0                   //整型键
    var keyStr: String? = null         //字符串键(日期、ID等)
    var value: String? = null          //显示值
    var isSelect: Boolean = false      //是否选中
}
