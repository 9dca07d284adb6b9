/*
 * Holds the back-side fields: the issuing authority, the issue date and the expiration date. Gson
 * binds each one to its Chinese label key.
 */
package com.vellario.common.beans

import com.google.gson.annotations.SerializedName

/**
 * 识别结果
 */
class IDCardBackResultBean {
    //签发机关
    @SerializedName(value = "签发机关")
    var issueAuthority :WordsBean?=null

    //签发日期
    @SerializedName(value = "签发日期")
    var issueDate :WordsBean?=null

    //失效日期
    @SerializedName(value = "失效日期")
    var expirationDate :WordsBean?=null

    override fun toString(): String {
        // The nested WordsBean values print through their own toString.
        return "IDCardBackResultBean(issueAuthority=$issueAuthority, issueDate=$issueDate, expirationDate=$expirationDate)"
    }
}
