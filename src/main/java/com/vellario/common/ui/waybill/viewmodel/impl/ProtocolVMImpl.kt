/*
 * Fetches the transport agreement for one id and sends the user's confirmation of it. getProtocol
 * publishes the agreement to agreementValue or reports a failure through errorValue. confirm
 * reports its outcome only through confirmRes, so a failed confirmation never triggers the page's
 * load-error handling.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.AgreementBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.common.ui.waybill.viewmodel.IProtocolVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import org.json.JSONObject

class ProtocolVMImpl : BaseViewModel(), IProtocolVM {

    private val mModule = getModule(IWaybillModule::class.java)
    val agreementValue = MutableLiveData<AgreementBean>()
    val confirmRes = MutableLiveData<LoadResBean>()
    var id = ""

    override fun getProtocol() {
        mModule.getTransportProtocol(id).enqueue(object :
            ModuleCallback<BaseResponse<AgreementBean>>() {
            override fun onSuccess(t: BaseResponse<AgreementBean>) {
                // A response without a body is treated as a load failure with a fixed message.
                if (t.data != null) {
                    agreementValue.value = t.data!!
                } else {
                    errorValue.value =
                        LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value =
                    LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    override fun confirm() {
        // The response body is never read; any successful response counts as a confirmation.
        mModule.confirmProtocol(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // isHandle is true here and false in onError, so an observer of confirmRes can
                // tell success from failure by that flag alone.
                confirmRes.value = LoadResBean.builder().isHandle(true).message("确认成功").build()
            }

            override fun onError(status: Int, message: String) {
                confirmRes.value =
                    LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }
}
