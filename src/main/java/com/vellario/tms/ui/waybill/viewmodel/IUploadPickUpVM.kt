package com.vellario.tms.ui.waybill.viewmodel

/**
 * Pickup upload contract; arrival time is set by its own call, apart from the JSON submission.
 */
interface IUploadPickUpVM {

    /**
     * desc: 加载数据
     */
    fun loadData()

    /**
     * desc: 设置到达时间
     */
    fun setArriveTime(time: String)

    /**
     * desc: 提交
     */
    fun submit(jsonStr: String)
}
