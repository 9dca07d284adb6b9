/*
 * Null-tolerant string helpers: blank checks, equality, containment, splitting and joining, plus
 * regex tests for money amounts and digit-only strings.
 */
package com.qcloud.qclib.utils

/**
 * 字符串工具
 */
object StringUtil {

    @JvmStatic
    fun isBlank(str: CharSequence?): Boolean = str == null || str.trim().isEmpty()

    @JvmStatic
    fun isNotBlank(str: CharSequence?): Boolean = !isBlank(str)

    @JvmStatic
    fun isEquals(str1: String?, str2: String?): Boolean = str1 == str2

    @JvmStatic
    fun contains(str: String?, searchStr: String?): Boolean =
        str != null && searchStr != null && str.contains(searchStr)

    @JvmStatic
    fun replace(str: String, target: String, replacement: String): String = str.replace(target, replacement)

    @JvmStatic
    fun split(str: String?, separator: String): List<String> =
        if (str.isNullOrEmpty()) emptyList() else str.split(separator)

    /**
     * 用分隔符把列表连成字符串，空列表为 ""
     */
    @JvmStatic
    fun combineList(list: List<*>?, separator: String): String = list?.joinToString(separator) ?: ""

    /**
     * 是否金额：非负数，整数部分不以 0 开头（0 本身除外），可带小数点及任意位小数，
     * 如 "0"、"12."、"12.345"；输入框在此之后自行截掉多余的小数位
     */
    @JvmStatic
    fun isMoneyStr(str: String?): Boolean = str != null && Regex("^(0|[1-9]\\d*)(\\.\\d*)?$").matches(str)

    /**
     * 是否全为数字
     */
    @JvmStatic
    fun isNumberStr(str: String?): Boolean = str != null && Regex("^\\d+$").matches(str)
}
