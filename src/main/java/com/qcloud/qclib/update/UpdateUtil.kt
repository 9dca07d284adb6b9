/*
 * Reads the installed package's version name and version code from PackageManager, returning "" or
 * 0 when the package info cannot be found.
 */
package com.qcloud.qclib.update

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * 版本信息：当前安装包的版本名、版本号
 */
object UpdateUtil {

    /**
     * 版本名，如 "1.0.0"，取不到时为 ""
     */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        // versionName can be null in the package info, so it is also mapped to an empty string.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * 版本号，取不到时为 0
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 and later provide a long code; toInt keeps its low 32 bits.
            info.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            info.versionCode
        }
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }
}
