package com.vellario.tms.ui.waybill.viewmodel

/**
 * Transport bill upload: pictures and the JSON payload are sent by separate calls.
 */
interface IUploadTransportBillVM {

    /**
     * desc: 加载数据
     */
    fun loadData()

    /**
     * desc: 提交
     */
    fun submit(jsonStr: String)

    /**
     * desc: 上传图片
     */
    fun uploadPicture(list: List<String>)
}
