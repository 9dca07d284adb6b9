/*
 * Reports whether one runtime permission is granted to a Context, as an extension or a plain
 * function.
 */
package com.vellario.tms.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Description: 扩展函数
 */

fun Context.checkSinglePermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Needed because both functions would otherwise compile to the same static method signature.
 */
@JvmName("checkSinglePermissionOf")
fun checkSinglePermission(context: Context, permission: String): Boolean = context.checkSinglePermission(permission)
