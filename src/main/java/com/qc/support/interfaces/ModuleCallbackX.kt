package com.qc.support.interfaces

import com.qcloud.qclib.base.module.ModuleCallback

/**
 * Module请求成功/失败/完成回调
 */
interface ModuleCallbackX<T> : ModuleCallback<T> {
    /**
     * Extra hook marking the end of a request, beyond success and error.
     */
    fun onComplete()
}
