/*
 * Defines the base class for upload listeners. Subclasses must handle success and error, while the
 * accept, progress and completion hooks do nothing unless they are overridden.
 */
package com.qcloud.qclib.callback

import com.qcloud.qclib.beans.ProgressBean

/**
 * 上传回调
 */
abstract class UploadCallback<T> {
    open fun onAccept(acceptStr: String) {}

    open fun onProgress(bean: ProgressBean) {}

    abstract fun onSuccess(t: T?)

    abstract fun onError(message: String)

    open fun onComplete(completeMsg: String) {}
}
