/*
 * Wraps a single nullable words string.
 */
package com.vellario.common.beans

class WordsBean {
    var words:String? = null

    /**
     * A null value prints as words=null.
     */
    override fun toString(): String {
        return "WordsBean(words=$words)"
    }
}
