/*
 * Runs a list of requests one after another through Observable.concat and reports each response to
 * a ConcatCall.Callback together with its position. The init block hands the concatenated
 * observable to the base class, and enqueue(Callback) registers the callback through the base
 * enqueue. classify subscribes on the io scheduler and delivers on the main thread. Each emission
 * goes through onResp, which sorts it by status and fills resultList before num advances, so slots
 * follow request order. Status -400 clears the token, posts an EventBus event and cancels the
 * rest, while a normal end hands resultList to Callback.onComplete.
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
 * 前一个结束后执行下一个模式
 * 不可手动调用[enqueue] 使用实中的[enqueue]
 */
class ConcatCall<T : BaseResponse<*>>(mRequestList: List<Observable<*>>) : ModuleCall<T>() {

    /**
     * Set once a -400 arrives; after that, responses only add a null slot and onError no longer
     * reaches the callback.
     */
    private var flagLoginTimeout = false
    private val resultList by lazy { ArrayList<T?>(0) }
    /**
     * Advanced after onResp and after a stream error, so it equals the number of slots already
     * handled.
     */
    private var num = 0 //请求Index

    @Suppress("UNCHECKED_CAST")
    private fun onResp(t: Any) {
        if (flagLoginTimeout) {
            resultList.add(null)
            return
        }
        try {
            // A response that is not T throws ClassCastException here and falls into the catch
            // below.
            t as T
            val message = t.message
            when (t.status) {
                200 -> {
                    resultList.add(t) //将结果存入集合内
                    (mModuleCallback as? Callback<T>)?.onNext(num, t) //返回单个处理成功结果
                }
                -400 -> {
                    // Reported before the flag is set, because onError ignores everything once
                    // flagLoginTimeout is true; this -400 response gets no resultList entry.
                    onError(-400, message ?: "登录超时!请重新登录!")
                    flagLoginTimeout = true
                    TokenUtil.clearToken()
                    EventBus.getDefault().post(
                        RxBusEvent.newBuilder(-400).setObj_2(message
                            ?: "登录超时!请重新登录!").build()
                    )
                    cancel() //取消剩下后续的
                }
                else -> {
                    resultList.add(null) //将结果存入集合内 为null 使结果集对应上 有可能其中有为null项
                    onError(t.status, message ?: "服务器请求出错!")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Adds a slot only if this response has none yet. With num 2 and two entries, a failed
            // cast adds the third. If the callback's onNext throws after add(t), the size is
            // already 3 and nothing is added.
            if (resultList.size == num) resultList.add(null) //使结果集对应上
            onError(400, e.toString())
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun onError(errorCode: Int, errorMsg: String) {
        if (flagLoginTimeout) return
        (mModuleCallback as? Callback<T>)?.onNextError(num, errorCode, errorMsg)
    }

    @Suppress("UNCHECKED_CAST")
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
                        num++
                    }

                    // With concat, an error ends the whole chain, so the requests after the
                    // failing one never run. For example, if the second of three requests fails,
                    // the callback gets onNextError(1, 404, ...) and a final list [r1, null].
                    override fun onError(e: Throwable) {
                        if (e is IOException || e is HttpException) {
                            onError(404, "网络请求失败")
                        } else if (e is JsonParseException) {
                            onError(404, "数据解析出错")
                        } else {
                            onError(404, e.message ?: "未知错误")
                        }
                        resultList.add(null) //虽然出错了 但需要记住是第几条请求出错
                        num++
                        onComplete()
                    }

                    override fun onComplete() {
                        // Also called directly from onError above, so the callback receives the
                        // partial list in both cases.
                        isDone = true
                        (mModuleCallback as? Callback<T>)?.onComplete(resultList) //返回结果集合
                    }

                })
        }
    }

    /**
     * [mRequestList] 执行顺序执行操作
     * 注意全部操作最后结果都在[Callback.onComplete]里
     */
    abstract class Callback<T> : ModuleCallback<T>() {

        /**
         * 前面所有任务完成后执行
         * [resultList]按请求顺序保存结果 失败项为null
         * 这里可以执行最终回调逻辑
         */
        abstract fun onComplete(resultList: ArrayList<T?>)

        /**
         * 单个任务成功都回调一次
         */
        abstract fun onNext(pos: Int, t: T)

        /**
         * 单个任务失败回调一次
         */
        abstract fun onNextError(pos: Int, errorCode: Int, errorMsg: String)

        /**
         * These are final no-ops, so subclasses receive results only through onNext, onNextError
         * and onComplete.
         */
        final override fun onSuccess(t: T) {
        }

        final override fun onError(status: Int, message: String) {
        }
    }

    /**
     * Returns this so the caller can keep the call, for example to cancel it.
     */
    fun enqueue(mCallback: Callback<T>): ConcatCall<T> {
        super.enqueue(mCallback)
        return this
    }

    /**
     * Does nothing, so a plain ModuleCallback is never registered; only the Callback overload
     * above reaches super.enqueue.
     */
    @Suppress("UNUSED", "UNCHECKED_CAST")
    @Deprecated("useless")
    override fun enqueue(callback: ModuleCallback<T>) = Unit

    init {
        /**
         * 设置要执行的请求
         */
        setObservable(Observable.concat(mRequestList))
    }

}
