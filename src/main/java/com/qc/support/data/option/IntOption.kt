/*
 * Pairs an integer key with a display string, exposed through the IOption interface.
 */
package com.qc.support.data.option

import com.qc.support.interfaces.IOption

class IntOption(
    var mKey: Int,
    var mValue: String,
) : IOption {
    override fun getKey(): Int? {
        return mKey
    }

    override fun getValue(): String {
        return mValue
    }
}
