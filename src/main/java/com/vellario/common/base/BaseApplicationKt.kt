/*
 * Declares Context extension functions createNotifyChannel and notify under the BaseApplicationKt
 * class name.
 */
@file:JvmName("BaseApplicationKt")

package com.vellario.common.base

import android.content.Context

fun Context.createNotifyChannel() {
}

fun Context.notify(str: String) {
}
