/*
 * Runs the location SDK's stop call with the same argument order as StartTask and passes the
 * outcome to an OnResultListener. Each callback first logs through SdkV2 under the key. Success
 * forwards getValid of the submitted list and the notes the SDK returned. The isMainThread flag
 * decides whether this runs inline in the callback or is posted to TmsLocation's shared pool.
 */
package com.vellario.common.location

import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener

internal class StopTask(
    private val sdk: TmsLocation.SdkV2,
    private val vehicleNumber: String,
    private val driverName: String,
    private val remark: String?,
    private val shippingNoteInfoList: List<ShippingNoteInfo>,
    private val isMainThread: Boolean,
    private val key: Long,
    private val listener: OnResultListener
) : Runnable {
    override fun run() {
        LocationOpenApi.stop(
            sdk.context,
            vehicleNumber,
            driverName,
            remark,
            shippingNoteInfoList.toTypedArray(),
            object : OnResultListener {
                override fun onFailure(code: String?, message: String?) {
                    if (isMainThread) {
                        // Failure carries only the code, message and remark into the log; the
                        // listener gets the code and message.
                        sdk.printFailure(key, "stop", code, message, remark)
                        listener.onFailure(code, message)
                    } else {
                        TmsLocation.instance.myThreadPool.execute {
                            sdk.printFailure(key, "stop", code, message, remark)
                            listener.onFailure(code, message)
                        }
                    }
                }

                override fun onSuccess(notes: List<ShippingNoteInfo>?) {
                    if (isMainThread) {
                        sdk.printSuccess(key, "stop", shippingNoteInfoList, notes)
                        // The listener sees the getValid result rather than the raw notes, so it
                        // may receive a different list than the SDK sent back.
                        listener.onSuccess(sdk.getValid(shippingNoteInfoList, notes))
                    } else {
                        TmsLocation.instance.myThreadPool.execute {
                            sdk.printSuccess(key, "stop", shippingNoteInfoList, notes)
                            listener.onSuccess(sdk.getValid(shippingNoteInfoList, notes))
                        }
                    }
                }
            }
        )
    }
}
