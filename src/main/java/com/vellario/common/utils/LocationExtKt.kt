/*
 * Converts shipping note objects between the two types by serializing each one to JSON with the
 * shared Gson and parsing it back, so fields carry over when their names match. It also builds
 * JSON-like log strings by hand, sorts lists by interval, groups them by shippingNoteNumber and
 * logs them through TmsLocation.
 */
@file:JvmName("LocationExtKt")

package com.vellario.common.utils

import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.vellario.common.beans.ShippingNoteInfoSub
import com.vellario.common.location.TmsLocation
import com.qcloud.qclib.utils.DateUtil
import java.util.Date

fun ShippingNoteInfoSub.asParent(): ShippingNoteInfo {
    return GsonUtil.getGson().run {
        fromJson(toJson(this@asParent), ShippingNoteInfo::class.java)
    }
}

/**
 * After the copy, a positive interval sets timestamp to now plus interval plus 2000 ms; for
 * example, an interval of 60000 gives now + 62000. Otherwise timestamp keeps the copied value.
 */
fun ShippingNoteInfo.asSub(): ShippingNoteInfoSub {
    return GsonUtil.getGson().run {
        fromJson(toJson(this@asSub), ShippingNoteInfoSub::class.java)
    }.apply {
        if (interval > 0L) {
            timestamp = interval + Date().time + 2000
        }
    }
}

/**
 * dateTime is the timestamp formatted as yyyy-MM-dd HH:mm:ss in quotes, or a bare null when
 * timestamp is null; string fields are inserted as they are.
 */
fun ShippingNoteInfoSub.toStr() =
        "{\"vehicleNumber\":\"$vehicleNumber\",\"driverName\":\"$driverName\",\"shippingNoteNumber\":\"$shippingNoteNumber\",\"serialNumber\":\"$serialNumber\",\"interval\":$interval,\"startLocationText\":\"$startLocationText\",\"endLocationText\":\"$endLocationText\",\"timestamp\":$timestamp,\"dateTime\":${timestamp?.let { "\"${DateUtil.formatDate(Date(it), "yyyy-MM-dd HH:mm:ss")}\"" } ?: "null"}}"

fun ShippingNoteInfo.toStr() =
        "{\"vehicleNumber\":\"$vehicleNumber\",\"driverName\":\"$driverName\",\"shippingNoteNumber\":\"$shippingNoteNumber\",\"serialNumber\":\"$serialNumber\",\"interval\":$interval,\"startLocationText\":\"$startLocationText\",\"endLocationText\":\"$endLocationText\"}"

fun Long?.dateStr() =
        this?.let { "${DateUtil.formatDate(Date(it), "yyyy-MM-dd HH:mm:ss")}" } ?: "null"

fun List<ShippingNoteInfoSub>.asParent(): MutableList<ShippingNoteInfo> {
    val results: MutableList<ShippingNoteInfo> = mutableListOf()
    forEach {
        it.asParent()?.also {
            results.add(it)
        }
    }
    return results
}

fun <T : ShippingNoteInfo> MutableList<T>.sortByTime() {
    timeCalculate("时间排序") {
        // Sorts in ascending order of interval, counting a null item as 0; items with equal
        // intervals keep their order because the sort is stable.
        sortWith { o1, o2 ->
            val o1Ms = o1?.interval ?: 0L
            val o2Ms = o2?.interval ?: 0L
            when {
                o1Ms > o2Ms -> 1
                o1Ms < o2Ms -> -1
                else -> 0
            }
        }
    }
}

/**
 * Runs block once and returns its result unchanged.
 */
fun <T> Any.timeCalculate(remark: String? = null, block: () -> T): T {

    val startTime = System.currentTimeMillis()
    block().apply {
        if (remark != null) {
            val endTime = System.currentTimeMillis()
        }
        return this
    }
}

fun <T : ShippingNoteInfo> List<T>.groupByWaybillCode(): HashMap<String, ArrayList<T>> {
    val result = HashMap<String, ArrayList<T>>(0)
    timeCalculate {
        forEach { item ->
            val key = item.shippingNoteNumber
            var list = result[key]
            // A missing key gives null, so the first item for each shippingNoteNumber starts a new
            // list.
            if (list.isNullOrEmpty()) {
                list = ArrayList(0)
            }
            list.add(item)
            result[key] = list
        }
    }
    return result
}

fun <T : ShippingNoteInfo> List<T>?.print(remark: String? = null) {
    // A null or empty list logs a single line labelled with remark, or with "list" when remark is
    // null.
    if (isNullOrEmpty()) {
        TmsLocation.log("${remark ?: "list"}: []")
        return
    }
    forEach {
        when (it) {
            is ShippingNoteInfoSub -> {
                TmsLocation.log("$remark ${it.toStr()}")
            }
            else -> {
                TmsLocation.log("$remark ${(it as ShippingNoteInfo).toStr()}")
            }
        }
    }
}
