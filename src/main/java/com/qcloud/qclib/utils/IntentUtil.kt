/*
 * Builds an intent that opens the system installer for an APK file.
 */
package com.qcloud.qclib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * 常用 Intent
 */
object IntentUtil {

    /**
     * 安装 apk 的 Intent；文件不存在时为 null。
     * 7.0 起经 FileProvider（authority 为 "$packageName.fileprovider"）授权读取
     */
    @JvmStatic
    fun getInstallAppIntent(context: Context, file: File?, packageName: String): Intent? {
        if (file == null || !file.isFile) return null
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}
