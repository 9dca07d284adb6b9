/*
 * Extends SimpleResp with a typed, read-only result value and a deprecated plain error string.
 */
package com.qc.support.data.respone

import android.os.Bundle

class ValueResp<T>(
    success: Boolean = true,
    resp: T? = null,
    error: String? = null,
    errorResp : ErrorResp? = null,
    extra : Bundle? = null,
) : SimpleResp(success, errorResp, extra) {

    val resp: T? = resp

    @Deprecated("use errorResp")
    val error: String? = error

}
