package com.vellario.common.beans

/**
 * 提交身份证信息
 */
class SubmitIdCardBean {
    var cardFrontImg: String? = null       //身份证正面图片ID
    var cardBackImg: String? = null        //身份证反面图片ID
    var takeCardImg: String? = null        //手持身份证图片ID
    var name: String? = null               //姓名
    var identityCard: String? = null       //身份证号
    var sex: String? = null                //性别(识别结果文字)
    var gender: Int = 1                    //性别 1男 0女
    var nation: String? = null             //民族
    var birthday: String? = null           //出生日期
    var address: String? = null            //地址
    var issueAuthority: String? = null     //签发机关
    var effectiveDate: String? = null      //有效期开始日期
    var expiryDate: String? = null         //有效期结束日期

    /**
     * effectiveDate as yyyy-MM-dd, e.g. "20150102" gives "2015-01-02". Null when blank; a value
     * that is not 8 digits is returned unchanged.
     */
    val effectiveDateFormat: String?
        get() = formatDate(effectiveDate)

    /**
     * expiryDate formatted the same way; "长期" stays as it is.
     */
    val expiryDateDateFormat: String?
        get() = formatDate(expiryDate)

    private fun formatDate(date: String?): String? {
        val value = date?.trim()
        if (value.isNullOrEmpty()) {
            return null
        }
        return if (value.length == 8 && value.all { it.isDigit() }) {
            "${value.substring(0, 4)}-${value.substring(4, 6)}-${value.substring(6, 8)}"
        } else {
            value
        }
    }
}
