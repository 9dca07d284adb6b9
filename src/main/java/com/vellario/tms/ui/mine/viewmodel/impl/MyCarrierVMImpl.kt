/*
 * Loads a carrier list, unbinds carriers and answers invitations, each through one asynchronous
 * request whose outcome lands in a LiveData field. Listing reports the full list as one first page
 * with no further pages, while load failures go to the inherited errorValue. Unbinding and
 * invitation handling each have their own result field, where isHandle is true on success and
 * false on error, and the server message is passed through on error.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarrierBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarrierModule
import com.vellario.common.module.IDriverModule
import com.vellario.tms.ui.mine.viewmodel.IMyCarrierVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

class MyCarrierVMImpl : BaseViewModel(), IMyCarrierVM {
    private val mModule: ICarrierModule = getModule(ICarrierModule::class.java)

    val listValue = MutableLiveData<PageBean<CarrierBean>>()
    val unBindValue = MutableLiveData<LoadResBean>()
    /**
     * Result of handleInvite, kept apart from unBindValue so an observer can tell which action
     * finished.
     */
    val inviteRes = MutableLiveData<LoadResBean>()

    override fun loadData() {
        mModule.list().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<CarrierBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean < CarrierBean >>) {
                // Both data and list must be present; otherwise the response is treated as a load
                // failure with a fixed message.
                if (t.data?.list != null) {
                    listValue.value = PageBean.builder<CarrierBean>()
                        .isFirstPage(true)
                        .noMore(true)
                        .list(t.data!!.list!!).build()
                } else {
                    errorValue.value =
                        LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build();
                }
            }

            // Request errors use the server message and ignore the status code.
            override fun onError(status: Int, message: String) {
                errorValue.value =
                    LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
            }
        })
    }

    override fun unBind(id: String) {
        mModule.unBind(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // Success always carries a fixed message and isHandle true, so observers need not
                // read the empty JSON body.
                unBindValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message("解绑成功")
                    .build()
            }

            override fun onError(status: Int, message: String) {
                unBindValue.value = LoadResBean.builder()
                    .isHandle(false)
                    .message(message)
                    .build()
            }
        })
    }

    /**
     * Goes through the driver module, looked up at call time, rather than mModule; id and status
     * are passed on unchanged and status gets no meaning in this class.
     */
    override fun handleInvite(id: String, status: Int) {
        getModule(IDriverModule::class.java).handleInvite(id, status)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    inviteRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("操作成功")
                        .build()
                }

                override fun onError(
                    status: Int,
                    message: String
                ) {
                    // Failure sets isHandle false on the same field, so one observer handles both
                    // outcomes.
                    inviteRes.value = LoadResBean.builder()
                        .isHandle(false)
                        .message(message)
                        .build()
                }
            })
    }
}
