/*
 * Defines a listener for each stage of a download: acceptance, progress against a total, error,
 * completion message and the finished file.
 */
package com.qcloud.qclib.callback

import java.io.File

/**
 * 下载回调
 */
interface DownloadCallback {
    fun onAccept(acceptStr: String)

    fun onProgress(progress: Long, total: Long)

    fun onError(errMsg: String)

    fun onComplete(completeMsg: String)

    fun onSuccess(file: File)
}
