/*
 * One recognized field: the name assigned to it and its read text.
 */
package com.vellario.common.beans

class OCRWordBean {
    var word_name: String? = null
    var word: String? = null

    override fun toString(): String {
        return "OCRWordBean(word_name=$word_name, word=$word)"
    }
}
