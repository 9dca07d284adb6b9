/*
 * Lets a caller that must supply an OnResultListener discard both the success and the failure
 * results.
 */
package com.vellario.common.location

import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener

/** Callback that ignores the SDK result. */
internal class NoOpResultListener : OnResultListener {
    override fun onFailure(code: String?, message: String?) = Unit
    override fun onSuccess(notes: List<ShippingNoteInfo>?) = Unit
}
