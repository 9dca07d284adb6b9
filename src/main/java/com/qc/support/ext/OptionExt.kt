/*
 * Returns the option's key only when it is a String, else null.
 */
package com.qc.support.ext

import com.qc.support.interfaces.IOption

/**
 * 获取通用Option的String类型key
 */
fun <T : IOption> T.getStringKey(): String? {
    val key = this.key
    return if (key is String) key else null
}
