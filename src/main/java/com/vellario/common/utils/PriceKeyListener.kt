package com.vellario.common.utils

import android.text.InputType
import android.text.Spanned
import android.text.method.NumberKeyListener

/**
 * 金额输入：只收数字和一个小数点，小数最多两位(如 12、12.5、12.34)。
 * 作为 EditText 的 keyListener 时也过滤输入法和粘贴的内容。
 */
class PriceKeyListener : NumberKeyListener() {

    override fun getAcceptedChars(): CharArray = ACCEPTED_CHARS

    override fun getInputType(): Int = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // 先去掉非数字、非小数点的字符，再看输入后的整串是否还是金额格式，不是则这次输入不生效
        val filtered = super.filter(source, start, end, dest, dstart, dend)
        val input = filtered ?: source.subSequence(start, end)
        val result = StringBuilder(dest).replace(dstart, dend, input.toString())
        return if (PRICE.matches(result)) filtered else ""
    }

    companion object {
        private val ACCEPTED_CHARS = "0123456789.".toCharArray()
        private val PRICE = Regex("^(\\d+(\\.\\d{0,2})?)?$")
    }
}
