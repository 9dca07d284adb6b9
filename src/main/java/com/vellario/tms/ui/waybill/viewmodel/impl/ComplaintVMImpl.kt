/*
 * Sends a complaint for the record whose id is held in id through the waybill module, and reports
 * the outcome on errorValue. A success posts a fixed message with isHandle true. A failure posts
 * the server's message with isHandle false.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.ui.waybill.viewmodel.IComplaintVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import org.json.JSONObject

class ComplaintVMImpl : BaseViewModel(), IComplaintVM {

    private val mModule = getModule(IWaybillModule::class.java)

    /**
     * Starts empty and must be set before submit, which reads it when the request is built.
     */
    var id: String = ""

    override fun submit(content: String) {
        mModule.submitComplaint(id, "", content, "")
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    errorValue.value = LoadResBean.builder()
                        .message("提交投诉成功")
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
