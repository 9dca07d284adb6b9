/*
 * Runs a list of requests concurrently through Observable.merge and reports each response to a
 * MergeCall.Callback as it arrives, with no position and no collected results. The init block
 * hands the merged observable to the base class, and enqueue(Callback) registers the callback
 * through the base enqueue. classify subscribes on the io scheduler and delivers on the main
 * thread. onResp sends status 200 to onNext and other statuses to onNextError. A -400 clears the
 * token, posts an EventBus event, cancels the subscription and silences any further reports.
 */
package com.qc.support.module

import com.google.gson.JsonParseException
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.TokenUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException

/**
 * 为了多个的Merge
 * 不可手动调用[enqueue] 使用实中的[enqueue]
 */
class MergeCall<T : BaseResponse<*>>(requestList: List<Observable<*>>) :
    ModuleCall<T>() {

    /**
     * Once true, onResp and onError drop everything, so the callback sees only one -400 report.
     */
    private var flagLoginTimeout = false

    @Suppress("UNCHECKED_CAST")
    private fun onResp(t: Any) {
        if (flagLoginTimeout) return
        try {
            // An emission that is not T throws ClassCastException and is reported as error 400
            // with the exception text.
            t as T
            val message = t.message
            when (t.status) {
                200 -> (mModuleCallback as? Callback<T>)?.onNext(t) //返回单个处理成功结果
                -400 -> {
                    // Must run before the flag is set, otherwise onError would swallow this
                    // report.
                    onError(-400, message ?: "登录超时!请重新登录!")
                    flagLoginTimeout = true
                    TokenUtil.clearToken()
                    EventBus.getDefault().post(
                        RxBusEvent.newBuilder(-400).setObj_2(
                            message
                                ?: "登录超时!请重新登录!"
                        ).build()
                    )
                    cancel()
                }
                else -> onError(t.status, message ?: "服务器请求出错!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onError(400, e.toString())
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun onError(errorCode: Int, errorMsg: String) {
        if (flagLoginTimeout) return
        (mModuleCallback as? Callback<T>)?.onNextError(errorCode, errorMsg)
    }

    override fun classify() {
        val observable = mObservable
        if (observable is Observable<*>) {
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        mCancelHandle = d
                    }

                    override fun onNext(t: Any) {
                        onResp(t)
                    }

                    // merge stops on the first error from any request and disposes the others, so
                    // Callback.onComplete is not called on this path. Every Throwable is reported
                    // with code 404, and only the message differs by type.
                    override fun onError(e: Throwable) {
                        if (e is IOException || e is HttpException) {
                            onError(404, "网络请求失败")
                        } else if (e is JsonParseException) {
                            onError(404, "数据解析出错")
                        } else {
                            onError(404, e.message ?: "未知错误")
                        }
                    }

                    override fun onComplete() {
                        // Reached only when every merged request finished without a stream error.
                        isDone = true
                        (mModuleCallback as? Callback<*>)?.onComplete()
                    }

                })
        }
    }

    /**
     * [requestList]相当于多个的进行Merge
     * 只需设置一个最终的[Callback]回调即可
     */
    abstract class Callback<T> : ModuleCallback<T>() {

        /**
         * 前面所有任务完成后执行
         */
        abstract fun onComplete()

        /**
         * 单个任务成功都回调一次
         */
        abstract fun onNext(t: T)

        /**
         * 单个任务失败回调一次
         */
        abstract fun onNextError(errorCode: Int, errorMsg: String)

        /**
         * These are final no-ops, so results reach subclasses only through onNext, onNextError and
         * onComplete.
         */
        final override fun onSuccess(t: T) {
        }

        final override fun onError(status: Int, message: String) {
        }
    }

    /**
     * Returns this so the caller can keep the call, for example to cancel it.
     */
    fun enqueue(callback: Callback<T>): MergeCall<T> {
        super.enqueue(callback)
        return this
    }

    /**
     * Does nothing, so only the Callback overload above reaches super.enqueue.
     */
    @Suppress("UNUSED", "UNCHECKED_CAST")
    @Deprecated("useless")
    override fun enqueue(callback: ModuleCallback<T>) = Unit

    init {
        /**
         * 设置要执行的请求
         */
        setObservable(Observable.merge(requestList))
    }

}
