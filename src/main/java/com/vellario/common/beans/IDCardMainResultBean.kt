/*
 * Holds the front-side fields: name, sex, nation, address, birth and ID number. Each is a
 * WordsBean that Gson fills from the Chinese label key given in @SerializedName, and no date
 * reformatting is done here.
 */
package com.vellario.common.beans

import com.google.gson.annotations.SerializedName

/**
 * 识别结果
 */
class IDCardMainResultBean {
    //姓名
    @SerializedName(value = "姓名")
    var name :WordsBean?=null

    //性别
    @SerializedName(value = "性别")
    var sex :WordsBean?=null

    //民族
    @SerializedName(value = "民族")
    var nation :WordsBean?=null

    //住址
    @SerializedName(value = "住址")
    var address :WordsBean?=null

    //出生
    @SerializedName(value = "出生")
    var birthday :WordsBean?=null

    //身份证号
    @SerializedName(value = "公民身份号码")
    var idNumber :WordsBean?=null

    override fun toString(): String {
        // Lists birthday before address, unlike the order in which the fields are declared.
        return "IDCardMainResultBean(name=$name, sex=$sex, nation=$nation, birthday=$birthday, address=$address, idNumber=$idNumber)"
    }

}
