/*
 * Holds app settings read from a raw properties resource. Until initSystemConfig runs, they keep
 * their defaults: an empty URL, 30 seconds and no directory.
 */
package com.qcloud.qclib

import android.content.Context
import androidx.annotation.RawRes
import java.io.File
import java.util.Properties

/**
 * 框架配置：启动时从 raw 资源（properties 格式）读入，如 server_url 服务器地址
 */
object FrameConfig {

    /** 服务器地址，以 / 结尾 */
    @JvmStatic
    var serverUrl: String = ""
        private set

    /** 连接和读写超时（秒） */
    @JvmStatic
    var timeout: Long = 30
        private set

    /** 下载文件存放的目录 */
    @JvmStatic
    var downloadDir: File? = null
        private set

    @JvmStatic
    fun initSystemConfig(context: Context, @RawRes configRes: Int) {
        val properties = Properties()
        context.resources.openRawResource(configRes).reader(Charsets.UTF_8).use { properties.load(it) }
        serverUrl = properties.getProperty("server_url", "")
        // A non-numeric timeout throws NumberFormatException out of initSystemConfig.
        timeout = properties.getProperty("timeout", "30").trim().toLong()
        // Falls back to internal storage when external storage is unavailable.
        downloadDir = context.getExternalFilesDir(null) ?: context.filesDir
    }
}
