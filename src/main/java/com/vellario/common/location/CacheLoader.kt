/*
 * Rebuilds the cached ShippingNoteInfoSub list from MMKV. Each matching key is passed to
 * decodeString and the result is parsed with Gson. A null key set yields an empty list.
 */
package com.vellario.common.location

import com.vellario.common.beans.ShippingNoteInfoSub
import com.vellario.common.utils.GsonUtil
import com.vellario.common.utils.decodeString
import com.tencent.mmkv.MMKV

/** Reads back the waybills cached in MMKV under keys starting with "waybill". */
internal object CacheLoader : () -> ArrayList<ShippingNoteInfoSub> {
    override fun invoke(): ArrayList<ShippingNoteInfoSub> {
        val gson = GsonUtil.getGson()
        return MMKV.defaultMMKV()
            .allKeys()
            .orEmpty()
            .filter { it.startsWith("waybill") }
            .map {
                it.decodeString()
            }
            .mapNotNull {
                // A parse failure is printed and that entry is dropped, so one bad entry does not
                // stop the rest from loading.
                try {
                    gson.fromJson(it, ShippingNoteInfoSub::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            .toCollection(arrayListOf())
    }
}
