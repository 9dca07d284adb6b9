/*
 * Fetches the agreement for the record in id and confirms it, both through the waybill module.
 * getAgreement puts the AgreementBean on agreementValue, while confirm reports on confirmRes. id
 * must be set before either call. Nothing here requires getAgreement to run before confirm.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.AgreementBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.ui.waybill.viewmodel.ITransportAgreementVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import org.json.JSONObject

class TransportAgreementVMImpl : BaseViewModel(), ITransportAgreementVM {

    private val mModule = getModule(IWaybillModule::class.java)

    var id: String = ""

    /**
     * Set only when a response carries data.
     */
    val agreementValue = MutableLiveData<AgreementBean>()

    val confirmRes = MutableLiveData<LoadResBean>()

    override fun getAgreement() {
        mModule.getTransportProtocol(id).enqueue(object :
            ModuleCallback<BaseResponse<AgreementBean>>() {
            override fun onSuccess(t: BaseResponse<AgreementBean>) {
                // A body without data counts as a load error. Both load failures set isHandle
                // true, unlike the failure in confirm.
                if (t.data != null) {
                    agreementValue.value = t.data!!
                } else {
                    errorValue.value = LoadResBean.builder()
                        .message("加载出错了")
                        .isHandle(true)
                        .build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder()
                    .message(message)
                    .isHandle(true)
                    .build()
            }
        })
    }

    override fun confirm() {
        mModule.confirmProtocol(id)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    // Confirm results stay off errorValue, so observers of load errors never see
                    // them. A success has isHandle true, and a failure has false with the server
                    // message.
                    confirmRes.value = LoadResBean.builder()
                        .message("确认成功")
                        .isHandle(true)
                        .build()
                }

                override fun onError(status: Int, message: String) {
                    confirmRes.value = LoadResBean.builder()
                        .message(message)
                        .isHandle(false)
                        .build()
                }
            })
    }


}
