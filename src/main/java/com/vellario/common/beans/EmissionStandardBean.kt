/*
 * One emission standard option, an id paired with its display name.
 */
package com.vellario.common.beans

/**
 * 车辆排放标准
 */
class EmissionStandardBean {
    var id: String? = null             //排放标准ID
    var value: String? = null          //排放标准名称
}
