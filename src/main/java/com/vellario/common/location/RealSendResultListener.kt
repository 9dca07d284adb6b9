/*
 * Sends a batch of shipping notes once the preceding result callback succeeds. Notes whose
 * serialNumber is already marked received in the cache for the first note's waybill are dropped,
 * and the rest go to location.send. The send result then either clears or updates the cache, or
 * hands the failed notes to resendAction. A failure before sending returns the whole batch to
 * resendAction.
 */
package com.vellario.common.location

import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.vellario.common.base.BaseApplication
import com.vellario.common.base.notify
import com.vellario.common.beans.ShippingNoteInfoSub
import com.vellario.common.utils.asParent
import com.vellario.common.utils.asSub

/**
 * 授权成功后过滤掉缓存中已接收的记录再发送定位，并通知发送成功或者失败；授权失败时交给重发动作
 */
internal class RealSendResultListener(
    location: TmsLocation,
    resendAction: (MutableList<ShippingNoteInfoSub>?) -> Unit,
    waybillList: MutableList<ShippingNoteInfoSub>
) : OnResultListener {
    private val location: TmsLocation
    private val resendAction: (MutableList<ShippingNoteInfoSub>?) -> Unit
    private val waybillList: MutableList<ShippingNoteInfoSub>

    init {
        this.location = location
        this.resendAction = resendAction
        this.waybillList = waybillList
    }

    override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
        // The waybill code, vehicle and driver all come from the first entry, so an empty
        // waybillList makes this throw IndexOutOfBoundsException.
        val info = waybillList[0]
        val waybillCode = info.shippingNoteNumber
        val vehicleNumber = info.vehicleNumber
        val driverName = info.driverName
        val receivedFromCache = location.getWaybillFromCache2(waybillCode)
        val filteredWaybillCodes: List<ShippingNoteInfo>
        val receivedWaybillCodes = receivedFromCache.filter { it.received }
            .map { it.serialNumber }.toMutableList()
        // Example: cached received serial numbers [A] and a batch [A, B] leave only B to send;
        // with none received, the whole batch is converted unchanged.
        filteredWaybillCodes = if(receivedWaybillCodes.isEmpty()){
            waybillList.asParent()
        }else{
            waybillList.filter { !receivedWaybillCodes.contains(it.serialNumber) }
                .map { it.asParent() }
        }
        location.send(
            waybillCode,
            vehicleNumber,
            driverName,
            null,
            filteredWaybillCodes,
            object : OnSendResultListener {
                override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
                    BaseApplication.mApplication?.notify("$waybillCode 发送成功")
                    // A null or empty reply clears the cache for every note in the batch,
                    // including filtered ones; otherwise each returned note goes to updateCache
                    // and is queued alongside the sent list.
                    if (p0.isNullOrEmpty()) {
                        waybillList.forEach {
                            location.removeCache(it)
                        }
                    } else {
                        p0.forEach {
                            location.updateCache(it)
                        }
                        location.addToQueue(filteredWaybillCodes, p0)
                    }
                }

                override fun onFailure(
                    errCode: String?,
                    errMessage: String?,
                    p2: MutableList<ShippingNoteInfo>?
                ) {
                    BaseApplication.mApplication?.notify("$waybillCode 发送失败")
                    // Falls back to the full, unfiltered batch when the SDK gives no failed list.
                    val failedList: MutableList<ShippingNoteInfoSub> = p2?.map {
                        it.asSub()
                    }?.toMutableList() ?: waybillList
                    resendAction(failedList)
                }

            })
    }

    override fun onFailure(errCode: String?, errMessage: String?) {
        resendAction(waybillList)
    }
}
