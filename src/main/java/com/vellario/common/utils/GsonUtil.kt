/*
 * Hands out one lazily created Gson instance that all callers share.
 */
package com.vellario.common.utils

import com.google.gson.Gson

object GsonUtil {

    private val instance: Gson by lazy { Gson() }

    fun getGson(): Gson {
        return instance
    }
}
