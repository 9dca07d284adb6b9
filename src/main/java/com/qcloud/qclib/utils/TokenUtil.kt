/*
 * Keeps the login token in SharedUtil under one key, so SharedUtil must be initialised first.
 * Clearing writes null, which removes the key.
 */
package com.qcloud.qclib.utils

/**
 * 登录 token 的保存、读取和清除
 */
object TokenUtil {
    private const val KEY_TOKEN = "qclib_token"

    @JvmStatic
    fun saveToken(token: String) = SharedUtil.writeString(KEY_TOKEN, token)

    @JvmStatic
    fun getToken(): String? = SharedUtil.getString(KEY_TOKEN)

    @JvmStatic
    fun clearToken() = SharedUtil.writeString(KEY_TOKEN, null)
}
