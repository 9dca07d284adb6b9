/*
 * Runs a response observable on the IO scheduler and hands its outcome to a DataCallback on the
 * Android main thread. dispose logs each response's code and message, then routes code 0 to
 * onSuccess with the data and message, and any other code to onError. A thrown stream error is
 * reported through the same onError with OTHER_ERROR, so callers see one error path.
 */
package com.vellario.common.location

import com.qcloud.qclib.callback.DataCallback

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

object BaseApi {

    private const val SUCCESS_STATUS = 0
    const val OTHER_ERROR = -1024

    fun <T> dispose(observable: Observable<RequestResponse<T>>, callback: DataCallback<in T>) {
        observable.map {
            Timber.e("status = ${it.code}")
            Timber.e("message = ${it.msg}")
            it
        }.subscribeOn(Schedulers.io()
        )
                .observeOn(AndroidSchedulers.mainThread()
                ).subscribe(object : Observer<RequestResponse<T>> {
                    override fun onNext(t: RequestResponse<T>) {
                        // A non-zero code such as 401 is passed through unchanged, with a default
                        // Chinese text when msg is null.
                        if (t.code != SUCCESS_STATUS) {
                            callback.onError(t.code, t.msg ?: "请求失败")
                        } else {
                            callback.onSuccess(t.data, t.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // Uses OTHER_ERROR, which differs from server codes, so callers can tell
                    // exceptions apart.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        callback.onError(OTHER_ERROR, e.message ?: "请求出错")
                    }

                    override fun onComplete() {

                    }
                })

    }
}
