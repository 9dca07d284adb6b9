/*
 * Formats, parses and shifts date strings with strict SimpleDateFormat patterns. Every parsing
 * helper goes through parse, which rejects invalid fields and trailing text. Each caller then
 * turns a failed parse into its own fallback: 0 millis, false, 0 on compare, or the input string
 * unchanged.
 */
package com.qcloud.qclib.utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期工具，格式如 "yyyy-MM-dd"
 */
object DateUtil {

    /**
     * A new formatter is made for each call, since SimpleDateFormat is not thread-safe.
     * Non-lenient parsing rejects a value such as month 13 instead of rolling it over.
     */
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.CHINA).apply { isLenient = false }

    /**
     * 整个字符串都符合格式才算，"2020-01-01abc" 不能按 "yyyy-MM-dd" 解析
     */
    private fun parse(date: String?, pattern: String): Date? {
        if (date == null) return null
        val position = ParsePosition(0)
        // Parsing with a ParsePosition returns null instead of throwing, and the index records
        // where parsing stopped.
        val parsed = format(pattern).parse(date, position)
        // Example: parsing "2020-01-01abc" stops after 10 of its 13 characters, so the result is
        // null.
        return if (position.index == date.length) parsed else null
    }

    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = format(pattern).format(date)

    @JvmStatic
    @JvmOverloads
    fun getCurrTime(pattern: String = "yyyy-MM-dd HH:mm:ss"): String = formatDate(Date(), pattern)

    /**
     * 按格式把时间转成毫秒数，无法解析时为 0
     */
    @JvmStatic
    fun string2Long(date: String?, pattern: String): Long = parse(date, pattern)?.time ?: 0L

    /**
     * 当前星期，如 "星期一"
     */
    @JvmStatic
    fun getCurrWeek(): String =
        arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[Calendar.getInstance()[Calendar.DAY_OF_WEEK] - 1]

    /**
     * 是否符合格式的日期
     */
    @JvmStatic
    fun isDate(date: String?, pattern: String): Boolean = parse(date, pattern) != null

    /**
     * 比较两个时间：前者晚于后者为 1，相同为 0，早于为 -1；任一无法解析为 0
     */
    @JvmStatic
    fun compareTime(time1: String?, time2: String?, pattern: String): Int {
        val date1 = parse(time1, pattern) ?: return 0
        val date2 = parse(time2, pattern) ?: return 0
        // Date.compareTo returns -1, 0 or 1.
        return date1.compareTo(date2)
    }

    /**
     * 转换日期格式，无法解析时原样返回
     */
    @JvmStatic
    fun transformDate(date: String, fromPattern: String, toPattern: String): String =
        parse(date, fromPattern)?.let { formatDate(it, toPattern) } ?: date

    /**
     * 在日期的某个字段（Calendar.MONTH 等）上加上 amount，无法解析时原样返回
     */
    @JvmStatic
    fun addInteger(date: String, pattern: String, field: Int, amount: Int): String {
        val parsed = parse(date, pattern) ?: return date
        val calendar = Calendar.getInstance()
        calendar.time = parsed
        // Calendar.add carries into larger fields and clamps the day, so one month after a 31st
        // lands on the last day of a shorter month.
        calendar.add(field, amount)
        return formatDate(calendar.time, pattern)
    }

    @JvmStatic
    fun addDay(date: String, pattern: String, amount: Int): String = addInteger(date, pattern, Calendar.DAY_OF_MONTH, amount)

    /**
     * 某年某月的天数
     */
    @JvmStatic
    fun dayOfMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // Calendar months are 0-based, so month is expected as 1 to 12. Example: February of a
        // leap year gives 29.
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * 小于 10 的数补 0，如 5 -> "05"
     */
    @JvmStatic
    fun fillZero(number: Int): String = if (number < 10) "0$number" else number.toString()

    /**
     * 去掉补的 0 并转成数字，如 "05" -> 5
     */
    @JvmStatic
    fun trimZero(str: String): Int = str.trimStart('0').ifEmpty { "0" }.toInt()
}
