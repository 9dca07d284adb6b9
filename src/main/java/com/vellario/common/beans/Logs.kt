/*
 * An exception whose message is the current time, then the id read from SharedUtil (or "???" if
 * empty), then the text.
 */
package com.vellario.common.beans

import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.SharedUtil

class Logs(s: String) : Exception(
    DateUtil.getCurrTime("yyyy-MM-dd HH:mm:ss") + "  " + SharedUtil.getString("KEY_USER_ID_LOCAL").let { key ->
        if (key.isNullOrEmpty()) "???" else key
    } + "  " + s)
