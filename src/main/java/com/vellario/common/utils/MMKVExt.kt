package com.vellario.common.utils

import com.tencent.mmkv.MMKV

/**
 * 以本字符串为键，从默认 MMKV 读出字符串，没有时为 null
 */
fun String.decodeString(): String? = MMKV.defaultMMKV().decodeString(this)

fun encode(key: String, value: String?) {
    MMKV.defaultMMKV().encode(key, value)
}

fun remove(key: String) {
    MMKV.defaultMMKV().removeValueForKey(key)
}
