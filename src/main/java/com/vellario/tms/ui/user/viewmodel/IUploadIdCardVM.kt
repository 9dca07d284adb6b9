/*
 * Contract for uploading three ID-card photos, each given as a String, and for clearing data kept
 * from the previous upload.
 */
package com.vellario.tms.ui.user.viewmodel

interface IUploadIdCardVM{
    /**
     * 上传人身对比照
     */
    fun uploadIdWithMan(file: String)
    /**
     * 上传身份证国徽面
     */
    fun uploadIdBack(file: String)
    /**
     * 上传身份证人脸面
     */
    fun uploadIdMain(file: String)

    /**
     * 上传结束时清除前一次保留的数据
     */
    fun clearData()
}
