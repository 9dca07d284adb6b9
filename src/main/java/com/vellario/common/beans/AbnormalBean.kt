/*
 * Holds one abnormal type's name as a single nullable value, null until set.
 */
package com.vellario.common.beans

/**
 * 异常类型
 */
class AbnormalBean {
    var value: String? = null          //异常类型名称
}
