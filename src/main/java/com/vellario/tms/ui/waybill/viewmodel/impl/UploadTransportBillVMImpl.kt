/*
 * Loads the transport bill entries of one waybill into listValue, uploads pictures into
 * listPicture, and saves the edited bill as a JSON string with the outcome in submitRes. loadData
 * and submit both send the id field, which is empty by default, so the caller must assign it
 * first. Load failures go to the inherited errorValue, upload failures go to toastValue as text,
 * and save failures go to submitRes with isHandle false. The picture upload does not use id and
 * shares no state with the other calls.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.TransportBillBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IWaybillModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.waybill.viewmodel.IUploadTransportBillVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

/**
 * 类说明: 上传运单信息Vm实现
 */

class UploadTransportBillVMImpl : BaseViewModel(), IUploadTransportBillVM {

    private val mModule = getModule(IWaybillModule::class.java)
    private val fileModule: IFileModule = FileModuleImpl()

    val listValue = MutableLiveData<List<TransportBillBean>>()
    val listPicture = MutableLiveData<List<UploadFileBean>>()
    val submitRes = MutableLiveData<LoadResBean>()

    var id = ""

    override fun loadData() {
        mModule.getTransportBill(id)
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<TransportBillBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<TransportBillBean>>) {
                    val list = t.data?.list
                    // Only a null list is an error; an empty list is posted to listValue as it is.
                    if (list == null) {
                        errorValue.value = LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build()
                    } else {
                        listValue.value = list
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
                }

            })
    }

    override fun uploadPicture(list: List<String>) {
        fileModule.uploadPictures(list, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onAccept(acceptStr: String) {
                Timber.e("onAccept: $acceptStr")
            }

            // Progress is only logged and no LiveData reports it, so the UI sees nothing until
            // onSuccess or onError.
            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e("onComplete: $completeMsg")
            }

            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                val list1 = t?.list
                // An empty list passes this null-only check and is posted to listPicture, so
                // observers may receive zero pictures.
                if (null == list1) {
                    toastValue.value = "上传图片出错"
                } else {
                    listPicture.value = list1
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }
        })
    }

    override fun submit(jsonStr: String) {
        mModule.saveTransportBill(id, jsonStr)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    submitRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message(t.message?:"保存成功")
                        .build()
                }

                override fun onError(status: Int, message: String) {
                    submitRes.value = LoadResBean.builder()
                        .isHandle(false)
                        .message(message)
                        .build()
                }
            })
    }
}
