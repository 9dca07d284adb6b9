/*
 * A task whose single method RxScheduler runs on the main thread.
 */
package com.qcloud.qclib.rxtask.task

/**
 * 在主线程执行的任务
 */
interface UITask<T> {
    fun doOnUIThread()
}
