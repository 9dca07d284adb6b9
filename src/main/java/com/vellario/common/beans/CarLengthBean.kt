package com.vellario.common.beans

/**
 * 车长
 */
class CarLengthBean {
    var value: String? = null          //车长(米)
    var isSelect: Boolean = false      //是否选中
}
