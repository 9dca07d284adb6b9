/*
 * Runs a list of requests one after another through Observable.concat and reports each response by
 * its position to a ConcatModuleCall.Callback. enqueue(Callback) passes the callback to
 * ModuleCall.enqueue, which stores it and calls the overridden classify(); that subscribes on the
 * io scheduler and delivers on the Android main thread. Each item goes to onResp, which appends to
 * resultList and calls onNext or onNextError with the counter num as position, and onComplete then
 * hands over resultList. A -400 status sets flagLoginTimeout and cancels the subscription, after
 * which further items only append null and errors are no longer reported.
 */
package com.qcloud.qclib.base.module

import com.google.gson.JsonParseException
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

class ConcatModuleCall<T : BaseResponse<*>>(mRequestList: List<Observable<*>>) : ModuleCall<T>() {

    /**
     * Zero-based position of the item being handled; it is incremented only after onResp or the
     * error path, so the first response is reported as 0.
     */
    private var num = 0
    private var flagLoginTimeout = false

    /**
     * Filled in arrival order: 200 responses as themselves, and null for other statuses, upstream
     * errors and items after a login timeout.
     */
    private val resultList by lazy { arrayListOf<T?>() }

    init {
        // concat subscribes to each source only after the previous one completes, so results
        // arrive in list order.
        setObservable(Observable.concat(mRequestList))
    }

    /**
     * 此方法无用！！！
     */
    @Deprecated(message = "useless")
    override fun enqueue(callback: ModuleCallback<T>) {

    }

    fun enqueue(mCallback: Callback<T>): ConcatModuleCall<T> {
        super.enqueue(mCallback as ModuleCallback<T>)
        return this
    }

    /**
     * onSuccess and onError are final no-ops, so subclasses receive results only through the three
     * per-position methods.
     */
    abstract class Callback<T> : ModuleCallback<T>()
    {
        final override fun onSuccess(t: T?) {}

        final override fun onError(status: Int, message: String) {}

        abstract fun onNextError(pos: Int, errorCode: Int, errorMsg: String)

        abstract fun onNext(pos: Int, t: T?)

        abstract fun onComplete(resultList: ArrayList<T?>)
    }

    override fun classify() {
        val tmpObservable = mObservable
        if (tmpObservable is Observable<*>) {
            tmpObservable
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

                        override fun onError(e: Throwable) {
                            // These calls resolve to the outer class's private onError(Int,
                            // String). An upstream error ends the concatenated stream, so no
                            // onComplete follows and the remaining requests are not run.
                            when (e) {
                                is IOException,
                                is HttpException -> onError(404, "网络请求失败")
                                is JsonParseException -> onError(404, "数据解析出错")
                                else -> onError(404, e.message ?: "未知错误")
                            }
                            resultList.add(null)
                            num++
                        }

                        override fun onComplete() {
                            isDone = true

                            // Reached only when every source completes without an upstream error
                            // or cancel().
                            if (mModuleCallback != null && mModuleCallback is Callback<*>) {
                                @Suppress("UNCHECKED_CAST")
                                (mModuleCallback as Callback<T>).onComplete(resultList)
                            }
                        }

                    })
        }
    }

    private fun onResp(t: Any) {

        if (flagLoginTimeout) {
            resultList.add(null)
            return
        }

        try {
            @Suppress("UNCHECKED_CAST")
            val response = t as T
            val message = response.message
            val status = response.status
            // Example: statuses 200, 500, 200 give onNext(0), onNextError(1, 500, ...), onNext(2)
            // and a resultList of [r0, null, r2].
            if (status == 200) {
                resultList.add(response)
                if (mModuleCallback != null && mModuleCallback is Callback<*>)
                {
                    @Suppress("UNCHECKED_CAST")
                    (mModuleCallback as Callback<T>).onNext(num, response)
                }

            } else if (status == -400) {
                onError(-400, message ?: "登录超时!请重新登录!")
                // Set after this error is reported and before cancel(), so that anything still
                // arriving is ignored.
                flagLoginTimeout = true
                TokenUtil.clearToken()
                EventBus.getDefault().post(
                        RxBusEvent.newBuilder(-400)
                                .setObj_2(message ?: "登录超时!请重新登录!")
                                .build()
                )

                cancel()

            } else {
                resultList.add(null)
                onError(status, message ?: "服务器请求出错!")
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            // A failed cast or a throwing getter is reported as error 400 with the exception text.
            onError(400, e.toString())
        }
    }

    private fun onError(errorCode: Int, errorMsg: String) {
        // Once a login timeout is flagged, later errors are swallowed, so only the -400 one
        // reaches the callback.
        if (flagLoginTimeout) return

        if (mModuleCallback != null && mModuleCallback is Callback<*>)
        {
            @Suppress("UNCHECKED_CAST")
            (mModuleCallback as Callback<T>).onNextError(num, errorCode, errorMsg)
        }
    }
}
