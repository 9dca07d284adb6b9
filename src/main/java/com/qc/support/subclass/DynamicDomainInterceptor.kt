package com.qc.support.subclass

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * @description 自定义请求拦截器
 */
class DynamicDomainInterceptor(private val getDomain: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // 原请求URL
        val url = request.url()
        // 获取domain的Header
        val headerDomainValues = request.headers("domain")
        // 新request
        val newRequest = request.newBuilder()
        // 移除domain标识头
        newRequest.removeHeader("domain")
        // 是否免除拦截
        val filter = headerDomainValues.firstOrNull { it == "fixed" } != null
        // getDomain is read on every request, so a changed domain applies to the next call without
        // rebuilding the client.
        val domain = getDomain()
        // 替换域名后的请求结果
        val response = if (domain.isNotEmpty() && !filter) {
            val domainUrl = HttpUrl.parse(domain)
            if (domainUrl != null) {
                // Only scheme, host and port are replaced; path, query and the other headers come
                // from the original request.
                chain.proceed(newRequest.url(
                    domainUrl.run {
                        url.newBuilder()
                            .scheme(scheme())
                            .host(host())
                            .port(port())
                            .build()
                    }
                ).build())
            } else {
                Timber.w("parse error")
                null
            }
        } else null
        // Sends the original request with only the domain header removed when the domain is empty
        // or unparsable, or the request carries domain: fixed.
        return response ?: chain.proceed(newRequest.build())
    }
}
