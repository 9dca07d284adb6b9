package com.vellario.common.utils

import android.text.InputType
import android.text.method.NumberKeyListener

/**
 * 只能输入数字和英文字母(如车牌、车辆识别代号、证件号)
 */
class NumberCharKeyListener : NumberKeyListener() {

    override fun getAcceptedChars(): CharArray = ACCEPTED_CHARS

    override fun getInputType(): Int = InputType.TYPE_CLASS_TEXT

    companion object {
        private val ACCEPTED_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
    }
}
