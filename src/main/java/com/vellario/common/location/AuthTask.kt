/*
 * Runs the location SDK's auth call with the app constants and passes its result to the given
 * listener. Each callback first logs through SdkV2 with the key and remark, then calls the
 * listener. When isMainThread is true this runs inline inside the SDK callback; otherwise it is
 * posted to TmsLocation's shared thread pool.
 */
package com.vellario.common.location

import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.vellario.common.constants.AppConstants

internal class AuthTask(
    private val sdk: TmsLocation.SdkV2,
    private val isMainThread: Boolean,
    private val key: Long,
    private val remark: String?,
    private val listener: OnResultListener
) : Runnable {
    override fun run() {
        LocationOpenApi.auth(
            sdk.context,
            "YOUR_APP_ID",
            AppConstants.locationAppSecurity,
            AppConstants.locationCompanyCode,
            AppConstants.locationEnvironment,
            object : OnResultListener {
                override fun onFailure(code: String?, message: String?) {
                    if (isMainThread) {
                        sdk.printFailure(key, "auth", code, message, remark)
                        listener.onFailure(code, message)
                    } else {
                        // On the pool path, the listener is called later on a pool thread, not
                        // within this callback, so a caller cannot assume the result has arrived
                        // when the callback returns.
                        TmsLocation.instance.myThreadPool.execute {
                            sdk.printFailure(key, "auth", code, message, remark)
                            listener.onFailure(code, message)
                        }
                    }
                }

                override fun onSuccess(notes: List<ShippingNoteInfo>?) {
                    if (isMainThread) {
                        sdk.printSuccess(key, "auth", null, notes)
                        // The auth time is refreshed only on success and before the listener runs;
                        // the failure path leaves it untouched.
                        sdk.refreshAuthLastTime()
                        listener.onSuccess(notes)
                    } else {
                        TmsLocation.instance.myThreadPool.execute {
                            sdk.printSuccess(key, "auth", null, notes)
                            sdk.refreshAuthLastTime()
                            listener.onSuccess(notes)
                        }
                    }
                }
            }
        )
    }
}
