/*
 * A goods unit option, holding only its display name.
 */
package com.vellario.common.beans

/**
 * 货物单位
 */
class UnitBean {
    var value: String? = null          //单位名称
}
