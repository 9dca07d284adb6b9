/*
 * Pairs a string key with a display string, returning the key as Any.
 */
package com.qc.support.data.option

import com.qc.support.interfaces.IOption

class StringOption(
    var mKey: String,
    var mValue: String,
) : IOption {
    override fun getKey(): Any? {
        return mKey
    }

    override fun getValue(): String {
        return mValue
    }
}
