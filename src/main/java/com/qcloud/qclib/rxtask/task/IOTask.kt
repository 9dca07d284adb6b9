package com.qcloud.qclib.rxtask.task

/**
 * 在 IO 线程执行的任务
 */
interface IOTask<T> {
    fun doOnIOThread()
}
