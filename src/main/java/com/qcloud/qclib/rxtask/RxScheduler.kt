package com.qcloud.qclib.rxtask

import com.qcloud.qclib.rxtask.task.IOTask
import com.qcloud.qclib.rxtask.task.UITask
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * 切换线程执行任务：IO 任务在 IO 线程池，UI 任务在主线程
 */
object RxScheduler {

    /**
     * 在 IO 线程执行，出错只记日志
     */
    @JvmStatic
    fun <T> doOnIOThread(task: IOTask<T>): Disposable =
        Completable.fromAction { task.doOnIOThread() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.e(it) })

    /**
     * 交给主线程执行（从主线程调用时也排到之后执行）
     */
    @JvmStatic
    fun <T> doOnUiThread(task: UITask<T>): Disposable =
        Completable.fromAction { task.doOnUIThread() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { Timber.e(it) })
}
