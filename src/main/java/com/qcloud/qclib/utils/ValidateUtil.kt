/*
 * Validates input with precompiled patterns. isIdCard goes further: it checks for a real birth
 * date not after today and verifies the weighted check digit over the first 17 digits.
 */
package com.qcloud.qclib.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 输入校验：手机号、密码、身份证号、车牌号
 */
object ValidateUtil {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    /**
     * Checks the shape only: 17 digits, then a digit or X in either case.
     */
    private val ID_CARD = Regex("^\\d{17}[\\dXx]$")
    private val CAR_NUMBER = Regex(
        "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]" +
                "[A-HJ-NP-Z]([A-HJ-NP-Z0-9]{5,6}|[A-HJ-NP-Z0-9]{4}[挂学警港澳])$"
    )

    /** 身份证前 17 位的加权因子 */
    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

    /** 加权和除以 11 的余数对应的校验码 */
    private const val ID_CHECK_CODES = "10X98765432"

    /**
     * 中国大陆手机号：11 位，1 开头，第二位 3-9
     */
    @JvmStatic
    fun isMobilePhone(phone: String?): Boolean = phone != null && MOBILE.matches(phone)

    /**
     * 简单密码：6 到 maxLength 位，只含数字和字母（区分大小写）
     */
    @JvmStatic
    fun isSimplePassword2(password: String?, maxLength: Int): Boolean =
        password != null && Regex("^[0-9A-Za-z]{6,$maxLength}$").matches(password)

    /**
     * 18 位身份证号：前 17 位数字，出生日期真实且不晚于今天，末位校验码（X 不分大小写）正确
     */
    @JvmStatic
    fun isIdCard(idCard: String?): Boolean {
        if (idCard == null || !ID_CARD.matches(idCard)) return false
        val birthday = try {
            // Characters 6 to 13 hold the birth date. Non-lenient parsing rejects dates such as
            // month 13 or February 30 instead of rolling them over.
            SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply { isLenient = false }.parse(idCard.substring(6, 14))
        } catch (e: ParseException) {
            null
        }
        if (birthday == null || birthday.after(Date())) return false
        var sum = 0
        for (i in 0 until 17) {
            // idCard[i] - '0' gives the digit's value as an Int.
            sum += (idCard[i] - '0') * ID_WEIGHTS[i]
        }
        // Example: a weighted sum of 200 gives 200 % 11 = 2, so the last character must be X. A
        // lowercase x passes through uppercaseChar.
        return ID_CHECK_CODES[sum % 11] == idCard[17].uppercaseChar()
    }

    /**
     * 车牌号：省份简称 + 字母 + 5 位字母数字（新能源 6 位，挂车/教练/警车/港澳为 4 位加汉字），不含 I、O
     */
    @JvmStatic
    fun isCarNumber(carNumber: String?): Boolean = carNumber != null && CAR_NUMBER.matches(carNumber)
}
