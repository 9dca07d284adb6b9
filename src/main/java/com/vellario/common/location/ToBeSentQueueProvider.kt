/*
 * Supplies a new, empty ConcurrentHashMap from Long keys to ShippingNoteInfoSub lists on each
 * invoke.
 */
package com.vellario.common.location

import com.vellario.common.beans.ShippingNoteInfoSub
import java.util.concurrent.ConcurrentHashMap

internal object ToBeSentQueueProvider : () -> ConcurrentHashMap<Long, ArrayList<ShippingNoteInfoSub>> {

    override fun invoke(): ConcurrentHashMap<Long, ArrayList<ShippingNoteInfoSub>> =
        ConcurrentHashMap(0)
}
