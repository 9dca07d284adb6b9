package com.vellario.tms.ui.waybill.viewmodel

/**
 * Sign-off contract: pictures are uploaded separately from the JSON submission.
 */
interface IInputSignVM {

    /**
     * desc: 提交签收
     */
    fun submit(jsonStr: String)

    /**
     * desc: 批量上传图片
     */
    fun uploadPictures(list: List<String>)
}
