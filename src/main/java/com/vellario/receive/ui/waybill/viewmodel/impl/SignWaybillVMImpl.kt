/*
 * Sends the sign-off ratings for one waybill item and reports the outcome through submitRes.
 * orderWaybillId and orderItemId must be set before submit is called. Success posts isHandle true
 * with a fixed message. Errors post isHandle false with the server's message, so observers tell
 * the two cases apart by that flag.
 */
package com.vellario.receive.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.receive.ui.waybill.viewmodel.ISignWaybillVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

import org.json.JSONObject

class SignWaybillVMImpl : BaseViewModel(), ISignWaybillVM {

    private val mModule = getModule(IWaybillModule::class.java)
    val submitRes = MutableLiveData<LoadResBean>()

    var orderWaybillId: String = ""
    var orderItemId: String = ""

    /**
     * The three ratings and the content go to confirmSign unchanged; no range check is made here.
     */
    override fun submit(timely: Int, integrity: Int, quality: Int, content: String) {
        mModule.confirmSign(orderWaybillId, orderItemId, timely, integrity, quality, content)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    submitRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("签收评价成功")
                        .build()
                }

                override fun onError(status: Int, message: String) {
                    submitRes.value =
                        LoadResBean.builder().isHandle(false).message(message).build()
                }
            })
    }
}
