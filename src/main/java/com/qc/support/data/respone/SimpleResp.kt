/*
 * Wraps a request outcome: a success flag, an optional ErrorResp and extra Bundle data.
 */
package com.qc.support.data.respone

import android.content.Context
import android.os.Bundle

/**
 * 响应结果
 * success 请求是否成功，
 * 但请求成功而业务层面的失败，需要使用该字段标识
 */
open class SimpleResp(
    var success: Boolean = true,
    var errorResp: ErrorResp? = null,
    var extra: Bundle? = null,
) {

    fun getError(ctx: Context, errorRes: Int? = null): String {
        val mError = errorResp?.mPrompt
        if (!mError.isNullOrEmpty())
            return mError
        // Only the caller's resource id is consulted; ErrorResp.mPromptResource is not read here.
        if (errorRes != null) {
            val resError = ctx.getString(errorRes)
            if (!resError.isNullOrEmpty())
                return resError
        }
        return "请求失败"
    }

}
