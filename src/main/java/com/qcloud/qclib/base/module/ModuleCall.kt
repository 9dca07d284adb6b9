/*
 * Wraps one RxJava source, or a Retrofit Call, and turns its results into ModuleCallback calls.
 * setObservable stores the source; enqueue, allowed once, stores the callback and calls
 * classify(), which subscribes by runtime type on the io scheduler and delivers on the Android
 * main thread, keeping the Disposable or Subscription as mCancelHandle. Each emitted BaseResponse
 * goes through dispose(), which maps its status to onSuccess or onError, while stream errors map
 * to onError with status 404. cancel() flags the call and releases mCancelHandle, and isDone
 * reports completion or cancellation.
 */
package com.qcloud.qclib.base.module

import com.google.gson.JsonParseException
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.TokenUtil

import io.reactivex.Flowable
import io.reactivex.FlowableSubscriber
import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.reactivestreams.Subscription

import retrofit2.Call
import retrofit2.HttpException

open class ModuleCall<T : BaseResponse<*>> {
    protected var mModuleCallback: ModuleCallback<T>? = null
    protected var isExecuted: Boolean = false
    @Volatile
    var isCanceled = false
        private set
    @Volatile
    private var doneFlag = false

    /**
     * True once the source has finished or the call was canceled; the setter only changes the
     * completion part, so setting false cannot clear a cancel.
     */
    var isDone: Boolean
        get() = doneFlag || isCanceled
        set(value) {
            doneFlag = value
        }

    // 取消句柄
    protected var mCancelHandle: Any? = null
    /**
     * Expected to hold an Observable, Single, Flowable, Maybe or Retrofit Call before enqueue
     * runs.
     */
    protected var mObservable: Any? = null

    fun setObservable(observable: Any) {
        mObservable = observable
    }

    fun getObservable(): Any? = mObservable

    /**
     * The flag is set first so isDone reads true at once; before enqueue, mCancelHandle is null
     * and nothing is disposed.
     */
    fun cancel() {
        isCanceled = true
        when (mCancelHandle) {
            is Disposable -> (mCancelHandle as Disposable).dispose() //取消订阅
            is Subscription -> (mCancelHandle as Subscription).cancel() //取消订阅
        }
    }

    open fun enqueue(callback: ModuleCallback<T>) {
        synchronized(this) {
            // A second enqueue throws even when the first one returned early because the call was
            // canceled.
            if (isExecuted) {
                throw IllegalStateException("ModuleCall只能执行一次 enqueue 方法")
            }
            isExecuted = true
        }

        // A call canceled before enqueue never subscribes and never invokes the callback.
        if (isCanceled || isDone) {
            return
        }

        mModuleCallback = callback
        classify()
    }

    /**
     * Type checks run in order; a Call is accepted but not subscribed, and any other value must be
     * a Maybe for the final cast to succeed.
     */
    protected open fun classify() {

        val tmpObservable = mObservable

        if (tmpObservable is Observable<*>) {
            subscribeObservable(tmpObservable)
        } else if (tmpObservable is Single<*>) {
            subscribeSingle(tmpObservable)
        } else if (tmpObservable is Flowable<*>) {
            subscribeFlowable(tmpObservable)
        } else if (tmpObservable is Call<*>) {

        } else {
            subscribeMaybe(tmpObservable as Maybe<*>)
        }
    }

    private fun onNextAction(t: Any) {
        @Suppress("UNCHECKED_CAST")
        dispose(t as T)
    }

    private fun onErrorAction(e: Throwable) {
        e.printStackTrace()

        // Every stream error is reported with status 404 and only the message differs: an
        // IOException gives the network-failure text, an unknown exception its own message.
        when (e) {
            is IOException,
            is HttpException -> doError(404, "网络请求失败")
            is JsonParseException -> doError(404, "数据解析出错")
            else -> doError(404, e.message ?: "未知错误")
        }
    }

    private fun subscribeObservable(tmpObservable: Observable<*>) {
        tmpObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        mCancelHandle = d
                    }

                    override fun onNext(t: Any) {
                        onNextAction(t)
                    }

                    override fun onError(e: Throwable) {
                        onErrorAction(e)
                    }

                    override fun onComplete() {
                        isDone = true
                    }

                })
    }

    /**
     * A Single has no onComplete, so isDone is set after either outcome.
     */
    private fun subscribeSingle(tmpObservable: Single<*>) {
        tmpObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Any> {
                    override fun onSubscribe(d: Disposable) {
                        mCancelHandle = d
                    }

                    override fun onSuccess(t: Any) {
                        onNextAction(t)
                        isDone = true
                    }

                    override fun onError(e: Throwable) {
                        onErrorAction(e)
                        isDone = true
                    }

                })
    }

    private fun subscribeFlowable(tmpObservable: Flowable<*>) {
        tmpObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : FlowableSubscriber<Any> {
                    override fun onSubscribe(s: Subscription) {
                        mCancelHandle = s
                    }

                    override fun onNext(t: Any) {
                        onNextAction(t)
                    }

                    override fun onError(t: Throwable) {
                        onErrorAction(t)
                    }

                    override fun onComplete() {
                        isDone = true
                    }

                })
    }

    private fun subscribeMaybe(tmpObservable: Maybe<*>) {
        tmpObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<Any> {
                    override fun onSubscribe(d: Disposable) {
                        mCancelHandle = d
                    }

                    override fun onSuccess(t: Any) {
                        onNextAction(t)
                    }

                    override fun onError(e: Throwable) {
                        onErrorAction(e)
                    }

                    // Fires only when the Maybe finishes without a value; onSuccess and onError
                    // end it without reaching here.
                    override fun onComplete() {
                        isDone = true
                    }
                })
    }

    /**
     * Example: status 500 with a null message calls onError(500, default server-error text);
     * status -400 calls TokenUtil.clearToken(), reports onError(-400, ...) and posts an RxBusEvent
     * built with code -400 and the message to the default EventBus.
     */
    private fun dispose(result: T) {
        when (result.status) {
            200 -> mModuleCallback?.onSuccess(result)
            -400 -> {
                TokenUtil.clearToken()
                doError(-400, result.message ?: "登录超时!请重新登录!")
                EventBus.getDefault().post(
                        RxBusEvent.newBuilder(-400)
                                .setObj_2(result.message ?: "登录超时!请重新登录!")
                                .build()
                )
            }
            else -> doError(result.status, result.message ?: "服务器请求出错!")
        }
    }

    private fun doError(status: Int, errMsg: String) {
        mModuleCallback?.onError(status, errMsg)
    }
}
