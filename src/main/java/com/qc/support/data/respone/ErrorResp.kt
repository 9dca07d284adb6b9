/*
 * Carries an error's code, prompt text, log detail and prompt resource id, and turns them into a
 * user-facing message.
 */
package com.qc.support.data.respone

import android.content.Context

/**
 * 请求的错误对象
 */
class ErrorResp(
    var mCode: Int? = null,//错误码
    var mPrompt: String? = null,//错误提示
    var mLog: String? = null,//错误明细
    var mPromptResource: Int? = null,
) {

    fun getError(context: Context, errorString: String? = null): String {
        var prompt = mPrompt
        if (prompt.isNullOrEmpty()) {
            // A missing or unloadable resource id yields null, so the caller's errorString or the
            // default text is used instead.
            prompt = mPromptResource?.let {
                try {
                    return@let context.getString(it)
                } catch (e: Exception) {
                    return@let null
                }
            }
        }
        if (!prompt.isNullOrEmpty())
            return prompt
        return errorString ?: "请求失败"
    }

    override fun toString(): String {
        return "{\"code\":\"${mCode}\",\"logMsg\":\"${mLog}\",\"promptMst\":\"${mPrompt}\"}"
    }

}
