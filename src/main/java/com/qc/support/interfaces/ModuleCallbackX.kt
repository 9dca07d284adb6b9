/*
 * Extends ModuleCallback with an abstract onComplete hook that subclasses must implement.
 */
package com.qc.support.interfaces

import com.qcloud.qclib.base.module.ModuleCallback

/**
 * Module请求成功/失败/完成回调
 */
abstract class ModuleCallbackX<T> : ModuleCallback<T>() {
    abstract fun onComplete()
}
