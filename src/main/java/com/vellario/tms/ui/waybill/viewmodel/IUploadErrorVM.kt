package com.vellario.tms.ui.waybill.viewmodel

/**
 * Reports an abnormal situation; images are passed to submit as one string, not a list.
 */
interface IUploadErrorVM {

    /**
     * desc: 获取异常情况
     */
    fun getAbnormal()

    /**
     * desc: 上传凭证
     */
    fun uploadPicture(list: List<String>)

    /**
     * desc: 提交
     */
    fun submit(waybillNo: String, type: String, content: String, images: String)
}
