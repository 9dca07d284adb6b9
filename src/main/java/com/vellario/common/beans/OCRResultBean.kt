/*
 * Looks up fields in a list of name/word pairs. getParams matches a name exactly, while
 * getParamsLike and getKeyword match on substrings; each uses only the first match. getSize takes
 * the first exact match and splits its word into three size strings.
 */
package com.vellario.common.beans

import com.qcloud.qclib.utils.StringUtil
import timber.log.Timber

/**
 * <ret>
 * <word_name>出发地</word_name>
 * <word>上海</word>
 * </ret>
 * <ret>
 * <word_name>目的地</word_name>
 * <word>北京</word>
 * </ret>
 * <ret>
 * <word_name>品名</word_name>
 * <word>其他规格</word>
 * </ret>
 * <ret>
 * <word_name>体积</word_name>
 * <word>2.4m </word>
 * </ret>
 */
class OCRResultBean {
    var ret: List<OCRWordBean>? = null
    var templateSign: String? = null
    var scores = 0.0
    var isStructured = false
    var logId: String? = null
    /**
     * Stops at the first entry whose word_name equals keyword. If that entry's word is blank,
     * defaultValue is returned and later entries are not searched.
     */
    fun getParams(keyword: String, defaultValue: String): String {
        var defaultValue = defaultValue
        var word: String? = ""
        val retList = ret
        if (retList != null) {
            for (ocrWordBean in retList) {
                if (StringUtil.isEquals(keyword, ocrWordBean.word_name)) {
                    if (StringUtil.isNotBlank(ocrWordBean.word)) {
                        word = ocrWordBean.word
                        defaultValue = word!!
                    }
                    break
                }
            }
        }
        return defaultValue
    }

    /**
     * Works like getParams, except that it matches when word_name contains keyword. A shorter
     * keyword can therefore match an earlier entry than intended.
     */
    fun getParamsLike(keyword: String, defaultValue: String): String {
        var word: String? = ""
        var defaultValue = defaultValue
        val retList = ret
        if (retList != null) {
            for (ocrWordBean in retList) {
                if (StringUtil.contains(ocrWordBean.word_name, keyword)) {
                    if (StringUtil.isNotBlank(ocrWordBean.word)) {
                        word = ocrWordBean.word
                        defaultValue = word!!
                    }
                    break
                }
            }
        }
        return defaultValue
    }

    /**
     * Returns the matched entry's word_name, not its word, so callers get the full name that
     * contains keyword; returns defaultValue when nothing matches.
     */
    fun getKeyword(keyword: String, defaultValue: String): String {
        var word = ""
        var defaultValue = defaultValue
        val retList = ret
        if (retList != null) {
            for (ocrWordBean in retList) {
                if (StringUtil.contains(ocrWordBean.word_name, keyword)) {
                    if (ocrWordBean.word_name != null) {
                        word = ocrWordBean.word_name ?: ""
                        defaultValue = word
                    }
                    break
                }
            }
        }
        return defaultValue
    }

    /**
     * 返回0：长
     * 1：宽
     * 2：高
     * @param keyword 参数
     * @param splitStr 分割线
     */
    fun getSize(keyword: String, splitStr: String): Array<String> {
        // If no entry's name equals keyword, sizeStr stays null and is passed to split as null.
        var sizeStr: String? = null
        for (ocrWordBean in ret.orEmpty()) {
            if (StringUtil.isEquals(keyword, ocrWordBean.word_name)) {
                sizeStr = ocrWordBean.word
                // Removes the "m" unit, so "2.4m " becomes "2.4 "; the surrounding spaces are
                // kept.
                sizeStr = if (StringUtil.contains(sizeStr, "m")) {
                    StringUtil.replace(sizeStr!!, "m", "")
                } else {
                    sizeStr
                }
                break
            }
        }
        Timber.e("sizeStr = $sizeStr")
        val strings = StringUtil.split(sizeStr, splitStr)
        // Pads to exactly three entries: any missing or null part becomes "0". For example, a
        // two-part split gives "0" as the third value.
        return arrayOf(
            if (strings.isNotEmpty()) strings[0] ?: "0" else "0",
            if (strings.size > 1) strings[1] ?: "0" else "0",
            if (strings.size > 2) strings[2] ?: "0" else "0"
        )
    }

    override fun toString(): String {
        return "OCRResultBean(ret=$ret, templateSign=$templateSign, scores=$scores, isStructured=$isStructured, logId=$logId)"
    }
}
