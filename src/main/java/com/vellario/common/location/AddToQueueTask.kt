/*
 * Converts a batch of SDK waybill results into sub-records, caches each one through TmsLocation,
 * queues the batch and then starts the timer. A null batch becomes an empty copy. The copy is
 * sorted with sortByTime and then mapped in that order, so the last mapped entry supplies the
 * timestamp (0 when null) and note number for addToQueue.
 */
package com.vellario.common.location

import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.vellario.common.utils.asSub
import com.vellario.common.utils.sortByTime
import com.vellario.common.utils.timeCalculate
import java.util.Collections

internal class AddToQueueTask(
    private val location: TmsLocation,
    private val responseList: List<ShippingNoteInfo>?
) : Runnable {
    override fun run() {
        val safeResponseList = (responseList ?: Collections.emptyList()).toMutableList()
        safeResponseList.sortByTime()

        val addedBills = safeResponseList.timeCalculate("计算发送时间") {
            safeResponseList.map {
                val asSub = it.asSub()
                location.updateCache(asSub)
                asSub
            }
        }

        if (addedBills.isNotEmpty()) {
            val lastBill = addedBills.last()
            location.addToQueue(
                lastBill.timestamp ?: 0L,
                lastBill.shippingNoteNumber,
                addedBills
            )
        }
        // The timer starts even when the batch was null or empty and nothing was queued.
        location.startTimer()
    }
}
