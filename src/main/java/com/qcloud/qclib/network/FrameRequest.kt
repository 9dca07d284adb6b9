/*
 * Builds Retrofit service interfaces that share one OkHttpClient, which takes its timeouts from
 * FrameConfig and adds a token header to each request when a token is saved. The single instance
 * comes from getInstance or instance. Each create call builds a fresh Retrofit with
 * FrameConfig.serverUrl, Gson conversion and the RxJava2 adapter, so a changed server address
 * applies to interfaces created afterward. The three create methods do the same thing.
 */
package com.qcloud.qclib.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.qcloud.qclib.FrameConfig
import com.qcloud.qclib.utils.TokenUtil
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 网络请求工厂：按 FrameConfig 的服务器地址创建 Retrofit 接口，每个请求带上保存的 token
 */
class FrameRequest private constructor() {

    /**
     * Built once per FrameRequest, so FrameConfig.timeout is read only when the singleton is first
     * made.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(FrameConfig.timeout, TimeUnit.SECONDS)
        .readTimeout(FrameConfig.timeout, TimeUnit.SECONDS)
        .writeTimeout(FrameConfig.timeout, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = TokenUtil.getToken()
            // The token is read for each request, so a login or TokenUtil.clearToken takes effect
            // on the next call without rebuilding the client. With no token the request goes out
            // unchanged.
            val request = if (token.isNullOrEmpty()) chain.request()
            else chain.request().newBuilder().header("token", token).build()
            chain.proceed(request)
        }
        .build()

    private fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(FrameConfig.serverUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Call callbacks (uploads) on the main thread, as Retrofit gives them on a device
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()

    /** 普通请求，返回 Observable */
    fun <T> createRequest(service: Class<T>): T = retrofit().create(service)

    /** 上传请求，返回 Call，由 BaseApi.disposeUpload 执行 */
    fun <T> createUploadRequest(service: Class<T>): T = retrofit().create(service)

    /** 下载请求，返回 Call<ResponseBody>，由 BaseApi.disposeDownload 执行 */
    fun <T> createDownloadRequest(service: Class<T>): T = retrofit().create(service)

    companion object {
        @Volatile
        private var mInstance: FrameRequest? = null

        // Double-checked locking: the @Volatile field lets the unlocked read see a fully built
        // instance, and the second check inside synchronized stops two threads from each creating
        // one.
        @JvmStatic
        fun getInstance(): FrameRequest =
            mInstance ?: synchronized(this) { mInstance ?: FrameRequest().also { mInstance = it } }

        val instance: FrameRequest
            // Java sees this getter as instance(), which returns the same object as getInstance().
            @JvmName("instance") get() = getInstance()

        /** 上传用的 multipart 参数表 */
        @JvmStatic
        fun getPartMap(): HashMap<String, RequestBody> = HashMap()
    }
}
