/*
 * Runs the location SDK's send call for a vehicle, driver and waybill list and passes the outcome
 * to an OnSendResultListener. Each callback logs through SdkV2 with the key and the submitted list
 * before calling the listener. On success the listener gets getValid of the submitted list and the
 * returned notes, not the raw notes. With isMainThread true the work runs inline in the callback;
 * otherwise it goes to TmsLocation's shared pool.
 */
package com.vellario.common.location

import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnSendResultListener

internal class SendTask(
    private val sdk: TmsLocation.SdkV2,
    private val vehicleNumber: String,
    private val driverName: String,
    private val shippingNoteInfoList: List<ShippingNoteInfo>,
    private val isMainThread: Boolean,
    private val key: Long,
    private val remark: String?,
    private val listener: OnSendResultListener
) : Runnable {
    override fun run() {
        LocationOpenApi.send(
            sdk.context,
            vehicleNumber,
            driverName,
            "[99]" + vehicleNumber,
            shippingNoteInfoList.toTypedArray(),
            object : OnSendResultListener {
                override fun onFailure(
                    code: String?,
                    message: String?,
                    failed: List<ShippingNoteInfo>?
                ) {
                    if (isMainThread) {
                        // Failure logging gets both the submitted list and the entries the SDK
                        // reports as failed. The listener receives failed unchanged, which may be
                        // null.
                        sdk.printFailure(key, "send", code, message, remark, shippingNoteInfoList, failed)
                        listener.onFailure(code, message, failed)
                    } else {
                        TmsLocation.instance.myThreadPool.execute {
                            sdk.printFailure(key, "send", code, message, remark, shippingNoteInfoList, failed)
                            listener.onFailure(code, message, failed)
                        }
                    }
                }

                override fun onSuccess(notes: List<ShippingNoteInfo>?) {
                    if (isMainThread) {
                        sdk.printSuccess(key, "send", shippingNoteInfoList, notes)
                        listener.onSuccess(sdk.getValid(shippingNoteInfoList, notes))
                    } else {
                        TmsLocation.instance.myThreadPool.execute {
                            sdk.printSuccess(key, "send", shippingNoteInfoList, notes)
                            listener.onSuccess(sdk.getValid(shippingNoteInfoList, notes))
                        }
                    }
                }
            }
        )
    }
}
