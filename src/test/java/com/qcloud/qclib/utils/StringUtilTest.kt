/*
 * Fixes which strings StringUtil.isMoneyStr accepts as an amount: digits without a leading zero,
 * optionally followed by a point and zero, one or three decimals. Null, an empty string, signs,
 * letters, a leading point and a second point all fail.
 */
package com.qcloud.qclib.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * 金额输入：输入框边输入边校验，之后自己截掉第三位小数，所以多位小数和末尾的小数点都要算金额
 */
class StringUtilTest {

    @Test
    fun moneyAcceptsWholeAndDecimalAmounts() {
        assertTrue(StringUtil.isMoneyStr("0"))
        assertTrue(StringUtil.isMoneyStr("120"))
        assertTrue(StringUtil.isMoneyStr("0.5"))
    }

    @Test
    fun moneyAcceptsATrailingPointWhileTyping() {
        assertTrue(StringUtil.isMoneyStr("12."))
    }

    @Test
    fun moneyAcceptsMoreThanTwoDecimalsForTheInputToTrim() {
        assertTrue(StringUtil.isMoneyStr("12.345"))
    }

    @Test
    fun moneyRejectsLeadingZero() {
        // A zero followed by more digits is rejected, though "0" alone and "0.5" pass.
        assertFalse(StringUtil.isMoneyStr("012"))
    }

    @Test
    fun moneyRejectsEmptyAndNull() {
        assertFalse(StringUtil.isMoneyStr(""))
        assertFalse(StringUtil.isMoneyStr(null))
    }

    @Test
    fun moneyRejectsSignsPointsAndLetters() {
        assertFalse(StringUtil.isMoneyStr("-1"))
        // A point needs at least one digit before it.
        assertFalse(StringUtil.isMoneyStr(".5"))
        assertFalse(StringUtil.isMoneyStr("1.2.3"))
        assertFalse(StringUtil.isMoneyStr("12a"))
    }
}
