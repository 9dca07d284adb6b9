/*
 * Runs Retrofit requests built elsewhere and turns each reply into calls on a DataCallback,
 * UploadCallback or DownloadCallback. dispose subscribes to an RxJava Observable, disposeUpload
 * enqueues a Call, and disposeDownload executes a Call on an IO thread while streaming the body
 * into a file under FrameConfig.downloadDir. Replies are judged by the BaseResponse status rather
 * than the HTTP code. 200 is success. -400 first clears the saved token and posts a login-expired
 * event on the default EventBus, then reports an error. Any other status becomes an error carrying
 * the server message or a fixed fallback text.
 */
package com.qcloud.qclib.network

import com.qcloud.qclib.FrameConfig
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.callback.DataCallback
import com.qcloud.qclib.callback.DownloadCallback
import com.qcloud.qclib.callback.UploadCallback
import com.qcloud.qclib.utils.TokenUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.IOException

/**
 * 执行请求并把结果交给回调（主线程）：200 成功，-400 登录过期，其他为错误
 */
object BaseApi {

    fun <T> dispose(observable: Observable<BaseResponse<T>>, callback: DataCallback<T>) {
        // The request runs on an IO thread and results are switched to the main thread, so the
        // callback may touch views.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseResponse<T>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: BaseResponse<T>) {
                    // Data is passed only for status 200. The message may be null, so each error
                    // path falls back to fixed text.
                    when (t.status) {
                        200 -> callback.onSuccess(t.data, t.message)
                        -400 -> {
                            loginTimeout(t.message)
                            // loginTimeout runs first, so the token is already cleared by the time
                            // the callback sees -400.
                            callback.onError(-400, t.message ?: "登录超时!请重新登录!")
                        }
                        else -> callback.onError(t.status, t.message ?: "服务器请求出错!")
                    }
                }

                override fun onError(e: Throwable) {
                    // Every transport or parsing failure is reported with code 404. An IOException
                    // (no connection, timeout) gets the network-failure text; any other throwable
                    // gets its own message.
                    callback.onError(404, if (e is IOException) "网络请求失败" else e.message ?: "未知错误")
                }

                override fun onComplete() {}
            })
    }

    fun <T> disposeUpload(call: Call<BaseResponse<T>>, callback: UploadCallback<T>) {
        // enqueue is asynchronous. Retrofit delivers onResponse and onFailure through its callback
        // executor, which FrameRequest points at the main looper.
        call.enqueue(object : Callback<BaseResponse<T>> {
            override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
                val body = response.body()
                when {
                    // Retrofit leaves body() null for a non-2xx HTTP reply, so that case is
                    // reported as a network failure.
                    body == null -> callback.onError("网络请求失败")
                    body.status == 200 -> {
                        // On success the callback sees onAccept, then onSuccess, then onComplete,
                        // in that order.
                        callback.onAccept(body.message ?: "")
                        callback.onSuccess(body.data)
                        callback.onComplete(body.message ?: "")
                    }
                    body.status == -400 -> {
                        loginTimeout(body.message)
                        callback.onError(body.message ?: "登录超时!请重新登录!")
                    }
                    else -> callback.onError(body.message ?: "服务器请求出错!")
                }
            }

            override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
                callback.onError("网络请求失败")
            }
        })
    }

    fun disposeDownload(call: Call<ResponseBody>, fileName: String, callback: DownloadCallback) {
        // The directory is read once, on the caller's thread, before the download starts.
        val dir = FrameConfig.downloadDir
        Observable.fromCallable {
            // execute blocks, which is allowed here because fromCallable runs on the IO scheduler
            // set below.
            val response = call.execute()
            // A missing body becomes an IOException that carries the HTTP code and ends in
            // onError.
            val body = response.body() ?: throw IOException("下载失败：${response.code()}")
            // An existing file with the same name is overwritten.
            val file = File(dir, fileName)
            val total = body.contentLength()
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // Copied into a val so each posted lambda keeps the count for its own
                        // chunk, not the later value of done.
                        val progress = done
                        // contentLength is -1 when unknown, and then the bytes so far are used as
                        // the total. Example: 16384 of 65536 bytes reports (16384, 65536); with an
                        // unknown length it reports (16384, 16384).
                        val length = if (total > 0) total else done
                        // One progress post per buffer read (at most 8 KB), sent to the main
                        // thread while copying goes on.
                        AndroidSchedulers.mainThread().scheduleDirect { callback.onProgress(progress, length) }
                    }
                }
            }
            file
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<File> {
                // onSubscribe runs on the subscribing thread as soon as subscribe is called, so
                // onAccept comes before any bytes are read.
                override fun onSubscribe(d: Disposable) {
                    callback.onAccept(fileName)
                }

                override fun onNext(t: File) {
                    callback.onSuccess(t)
                }

                override fun onError(e: Throwable) {
                    callback.onError(e.message ?: "下载失败")
                }

                override fun onComplete() {
                    callback.onComplete(fileName)
                }
            })
    }

    /**
     * Clears the stored token and posts a -400 event on the default EventBus for any subscriber.
     * The message defaults to the login-expired text.
     */
    private fun loginTimeout(message: String?) {
        TokenUtil.clearToken()
        EventBus.getDefault().post(RxBusEvent.newBuilder(-400).setObj_2(message ?: "登录超时!请重新登录!").build())
    }
}
