/*
 * Submits a driver rating for the waybill whose id was set with setId, and reports the result on
 * errorValue. Success and failure both arrive as a LoadResBean: success has isHandle true and a
 * fixed message, failure has isHandle false and the server's message. Observers tell the two apart
 * only by that flag. id is read when submit runs, so it must be set before that call.
 */
package com.vellario.staff.ui.waybill.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.staff.ui.waybill.viewmodel.IEvaluateDriverVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

import org.json.JSONObject

/**
 *
 *  评价司机
 */
class EvaluateDriverVMImpl : BaseViewModel(), IEvaluateDriverVM {
    var id: String = ""

    /**
     * Renamed because a JVM setId(String) would clash with the setter generated for the public var
     * id.
     */
    @JvmName("idAssign")
    fun setId(id: String) {
        this.id = id
    }

    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)

    override fun submit(inTime: Int, goodsFull: Int, service: Int, content: String) {

        mModule.evaluateDriver(id, inTime, goodsFull, service, content)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    errorValue.setValue(
                        LoadResBean.builder()
                            .isHandle(true)
                            .message("提交评价成功")
                            .build()
                    )
                }

                override fun onError(status: Int, message: String) {
                    errorValue.setValue(
                        LoadResBean.builder()
                            .isHandle(false)
                            .message(message)
                            .build()
                    )
                }
            })
    }
}
