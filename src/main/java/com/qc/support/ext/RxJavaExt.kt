/*
 * Wraps RxJava timers as extensions that deliver their callbacks on the Android main thread and
 * return the Disposable, so callers can cancel them with easyDispose. The countdown reports each
 * remaining value, then signals its end once. The delay runs a block once.
 */
package com.qc.support.ext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 快捷销毁disposable
 */
fun Disposable?.easyDispose() {
    if (this != null && !isDisposed) dispose()
}

/**
 * 组件倒计时
 * @param count 倒计时总时间 s
 * @param period 多少s后发射一次数字
 * @param timeUnit 时间单位
 * block中返回剩余时间 s
 * block中返回0代表结束
 */
fun Any.startCountdown(
    count: Long = 60, period: Long = 1,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    block1: ((remainSecond: Long) -> Unit)? = null,
    block2: (() -> Unit)? = null
): Disposable {
    // intervalRange emits 0 to count, the first at once. For count=60, remainTime runs 60, 59 … 1
    // into block1, and the last tick (value 60) gives 0, which calls block2 after 60 periods.
    return Observable.intervalRange(0, count + 1, 0, period, timeUnit)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // 剩余时间
            val remainTime = abs(count - it)
            if (remainTime != 0L) {
                block1?.invoke(remainTime)
            } else {
                // 结束
                block2?.invoke()
            }
        }
}

/**
 * 延迟
 */
fun Any.delay(
    time: Long = 500,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    block: () -> Unit
): Disposable {
    // Only observeOn is set, so the timer runs on RxJava's default scheduler for timer and only
    // the block is moved to the main thread.
    return Observable.timer(time, timeUnit)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            block()
        }
}
