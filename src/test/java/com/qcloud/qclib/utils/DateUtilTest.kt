/*
 * Pins down DateUtil's behaviour on date strings read with a pattern: the sign of compareTime, the
 * strict matching of isDate, pattern conversion, calendar arithmetic, month lengths and zero
 * padding. Each test makes one call on fixed strings, so no result depends on today's date.
 * string2Long is compared against a Calendar built in the default time zone.
 */
package com.qcloud.qclib.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/**
 * 日期规则：选日期、到达时间、有效期的校验都靠 compareTime 的符号（前者晚为正）和 isDate 的严格格式
 */
class DateUtilTest {

    @Test
    fun compareTimeIsPositiveWhenFirstIsLater() {
        assertTrue(DateUtil.compareTime("2021-05-02", "2021-05-01", "yyyy-MM-dd") > 0)
    }

    @Test
    fun compareTimeIsNegativeWhenFirstIsEarlier() {
        assertTrue(DateUtil.compareTime("2021-05-01 09:59", "2021-05-01 10:00", "yyyy-MM-dd HH:mm") < 0)
    }

    @Test
    fun compareTimeIsZeroForTheSameMinute() {
        // 到达时间要求 compareTime(选的, 现在) >= 1，同一分钟要被拒绝
        assertEquals(0, DateUtil.compareTime("2021-05-01 10:00", "2021-05-01 10:00", "yyyy-MM-dd HH:mm"))
    }

    @Test
    fun compareTimeIsZeroWhenEitherSideCannotBeParsed() {
        // A null first argument yields 0, the same as equal times, so a caller cannot tell
        // unparsable input from a tie.
        assertEquals(0, DateUtil.compareTime(null, "2021-05-01", "yyyy-MM-dd"))
    }

    @Test
    fun isDateAcceptsARealDateInThePattern() {
        assertTrue(DateUtil.isDate("2020-02-29", "yyyy-MM-dd"))
    }

    @Test
    fun isDateRejectsADayThatDoesNotExist() {
        // 2021 is not a leap year, so February 29 must fail rather than roll over to March 1.
        assertFalse(DateUtil.isDate("2021-02-29", "yyyy-MM-dd"))
    }

    @Test
    fun isDateRejectsTextAfterTheDate() {
        // Text after a valid date must fail, so the whole string has to match the pattern.
        assertFalse(DateUtil.isDate("2021-05-01abc", "yyyy-MM-dd"))
    }

    @Test
    fun isDateRejectsAnotherPattern() {
        assertFalse(DateUtil.isDate("2021.05.01", "yyyy-MM-dd"))
    }

    @Test
    fun transformDateChangesThePattern() {
        assertEquals("2021-05-01", DateUtil.transformDate("20210501", "yyyyMMdd", "yyyy-MM-dd"))
    }

    @Test
    fun transformDateKeepsTextItCannotParse() {
        // Unparsable input comes back unchanged, not empty or null.
        assertEquals("无", DateUtil.transformDate("无", "yyyy.MM.dd", "yyyy-MM-dd"))
    }

    @Test
    fun addIntegerGoesBackAcrossTheYear() {
        // January minus one month rolls back to December of the previous year: 2021-01 gives
        // 2020-12.
        assertEquals("2020-12", DateUtil.addInteger("2021-01", "yyyy-MM", Calendar.MONTH, -1))
    }

    @Test
    fun addIntegerCarriesSecondsOverMidnight() {
        // 23:59:30 plus 45 s is 00:00:15 on the next day, and the pattern drops the date part.
        assertEquals("00:00:15", DateUtil.addInteger("23:59:30", "HH:mm:ss", Calendar.SECOND, 45))
    }

    @Test
    fun dayOfMonthTakesMonthsFromOne() {
        // The month argument starts at 1: 4 means April, which has 30 days.
        assertEquals(30, DateUtil.dayOfMonth(2021, 4))
    }

    @Test
    fun dayOfMonthKnowsLeapYears() {
        assertEquals(29, DateUtil.dayOfMonth(2020, 2))
        assertEquals(28, DateUtil.dayOfMonth(2021, 2))
    }

    @Test
    fun fillZeroPadsOnlyOneDigit() {
        assertEquals("05", DateUtil.fillZero(5))
        assertEquals("12", DateUtil.fillZero(12))
    }

    @Test
    fun trimZeroReadsPaddedNumbers() {
        assertEquals(5, DateUtil.trimZero("05"))
        // An all-zero string reads as 0.
        assertEquals(0, DateUtil.trimZero("00"))
    }

    @Test
    fun string2LongIsTheParsedTime() {
        val calendar = Calendar.getInstance()
        // clear() zeroes every field, including milliseconds, so the expected value matches a
        // parse that has no milliseconds. The month passed to set starts at 0, unlike dayOfMonth.
        calendar.clear()
        calendar.set(2021, Calendar.MAY, 1, 10, 20, 30)
        assertEquals(calendar.timeInMillis, DateUtil.string2Long("2021-05-01 10:20:30", "yyyy-MM-dd HH:mm:ss"))
    }
}
