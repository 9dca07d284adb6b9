/*
 * Gives the first index whose element matches, or null for none or empty.
 */
package com.qc.support.ext

/**
 * 查找列表中符合条件的数据位置，没有找到则返回 null ，判定标准由外部提供
 */
inline fun <T> List<T>.getPosition(condition: (T) -> Boolean): Int? {
    for (i in 0 until size) {
        if (condition.invoke(get(i))) {
            return i
        }
    }
    return null
}
