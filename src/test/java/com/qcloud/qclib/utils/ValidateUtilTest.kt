/*
 * Pins down ValidateUtil's checks on mobile numbers, simple passwords, 18-character ID card
 * numbers and licence plates, using fixed inputs. Each test covers one accepted or rejected case,
 * so the name of a failing test points to the broken rule.
 */
package com.qcloud.qclib.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * 登录注册、改密码、证件录入、车辆录入的校验规则
 */
class ValidateUtilTest {

    @Test
    fun mobilePhoneIsElevenDigitsFromOne() {
        assertTrue(ValidateUtil.isMobilePhone("13812345678"))
    }

    @Test
    fun mobilePhoneRejectsWrongSecondDigit() {
        // The leading 1 alone is not enough: a second digit of 2 is rejected.
        assertFalse(ValidateUtil.isMobilePhone("12812345678"))
    }

    @Test
    fun mobilePhoneRejectsWrongLength() {
        assertFalse(ValidateUtil.isMobilePhone("1381234567"))
        assertFalse(ValidateUtil.isMobilePhone("138123456789"))
    }

    @Test
    fun mobilePhoneRejectsNull() {
        assertFalse(ValidateUtil.isMobilePhone(null))
    }

    @Test
    fun passwordTakesLettersAndDigitsUpToTheMaximum() {
        assertTrue(ValidateUtil.isSimplePassword2("Abc123", 16))
        // Sixteen characters with a maximum of 16 pass, so the upper bound is inclusive. The
        // minimum of six is not a parameter.
        assertTrue(ValidateUtil.isSimplePassword2("abcdefgh12345678", 16))
    }

    @Test
    fun passwordShorterThanSixIsRejected() {
        assertFalse(ValidateUtil.isSimplePassword2("Abc12", 16))
    }

    @Test
    fun passwordLongerThanTheMaximumIsRejected() {
        // Seventeen characters with a maximum of 16 fail.
        assertFalse(ValidateUtil.isSimplePassword2("abcdefgh123456789", 16))
    }

    @Test
    fun passwordWithOtherCharactersIsRejected() {
        assertFalse(ValidateUtil.isSimplePassword2("abc@123", 16))
        assertFalse(ValidateUtil.isSimplePassword2("abc 123", 16))
    }

    @Test
    fun idCardWithRightCheckCodeIsAccepted() {
        assertTrue(ValidateUtil.isIdCard("11010519491231002X"))
        // The final check character X is accepted in lower case too.
        assertTrue(ValidateUtil.isIdCard("11010519491231002x"))
        assertTrue(ValidateUtil.isIdCard("440304199001011233"))
    }

    @Test
    fun idCardWithWrongCheckCodeIsRejected() {
        // This differs from the accepted number above only in its last digit, so the check code
        // alone causes the rejection.
        assertFalse(ValidateUtil.isIdCard("440304199001011234"))
    }

    @Test
    fun idCardWithImpossibleBirthdayIsRejected() {
        // 2 月 30 日，校验码本身是对的
        assertFalse(ValidateUtil.isIdCard("440304199002301232"))
    }

    @Test
    fun idCardBornInTheFutureIsRejected() {
        // The birth date part lies after today, so the number fails.
        assertFalse(ValidateUtil.isIdCard("110105209901011234"))
    }

    @Test
    fun idCardOfOtherLengthIsRejected() {
        assertFalse(ValidateUtil.isIdCard("11010519491231002"))
        // A 17-character number and null both fail.
        assertFalse(ValidateUtil.isIdCard(null))
    }

    @Test
    fun carNumberIsProvinceLetterAndFiveCharacters() {
        assertTrue(ValidateUtil.isCarNumber("粤B12345"))
        // Letters may appear among the five characters after the province letter.
        assertTrue(ValidateUtil.isCarNumber("京AF0236"))
    }

    @Test
    fun newEnergyCarNumberHasSixCharacters() {
        // Eight characters in all, one more than an ordinary plate.
        assertTrue(ValidateUtil.isCarNumber("粤BD12345"))
    }

    @Test
    fun trailerCarNumberEndsWithGua() {
        // The trailer plate has four digits followed by the suffix character.
        assertTrue(ValidateUtil.isCarNumber("冀A1234挂"))
    }

    @Test
    fun carNumberWithoutProvinceIsRejected() {
        assertFalse(ValidateUtil.isCarNumber("AB12345"))
    }

    @Test
    fun carNumberOfWrongLengthIsRejected() {
        assertFalse(ValidateUtil.isCarNumber("粤B1234"))
        assertFalse(ValidateUtil.isCarNumber("粤B1234567"))
    }

    @Test
    fun carNumberWithLetterIOrLowerCaseIsRejected() {
        assertFalse(ValidateUtil.isCarNumber("粤BI2345"))
        assertFalse(ValidateUtil.isCarNumber("粤b12345"))
    }
}
