package com.qc.support.ext

/**
 * 获取对象唯一标识
 * 重写了 equals 的对象 也可以通过此方法获取唯一标识
 */

fun Any.getObjUniqueKey(): String {
    // Uses the identity hash, so an overridden hashCode or equals has no effect.
    return javaClass.name + "@" + Integer.toHexString(System.identityHashCode(this))
}
