/*
 * Sends three integer scores and free text for the record in id to the waybill module's evaluation
 * call, then reports the result on errorValue. id must be set before submit runs. A success posts
 * a fixed confirmation with isHandle true. A failure forwards the server message with isHandle
 * false, so observers tell the two apart by that flag.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.ui.waybill.viewmodel.IEvaluateConsignorVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import org.json.JSONObject

class EvaluateConsignorVMImpl : BaseViewModel(), IEvaluateConsignorVM {

    private val mModule = getModule(IWaybillModule::class.java)

    var id: String = ""

    override fun submit(loading: Int, compliance: Int, settlement: Int, content: String) {
        mModule.evaluateConsignor(id, loading, compliance, settlement, content)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    errorValue.value = LoadResBean.builder()
                        .message("提交评价成功")
                        .isHandle(true)
                        .build()
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .message(message)
                        .isHandle(false)
                        .build()
                }
            })
    }
}
