/*
 * Drives a form in three independent steps. loadComplaint fetches the selectable types into
 * listComplaintType. uploadPicture sends local image paths and posts the returned file beans to
 * uploadRes. submit sends the form for waybillId and reports through submitRes. Load and upload
 * failures appear only as toastValue messages, while submit always reports through submitRes, with
 * isHandle true for success and false for failure.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ComplaintTypeBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IWaybillModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.common.ui.waybill.viewmodel.IComplaintVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

class ComplaintVMImpl : BaseViewModel(), IComplaintVM {

    /**
     * Created directly rather than through getModule, unlike mModule.
     */
    private val fileModule: IFileModule = FileModuleImpl()
    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)

    val uploadRes: MutableLiveData<List<UploadFileBean>> = MutableLiveData()
    val listComplaintType = MutableLiveData<List<ComplaintTypeBean>>()
    val submitRes = MutableLiveData<LoadResBean>()
    var waybillId = ""

    override fun loadComplaint() {
        mModule.getComplaint().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<ComplaintTypeBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<ComplaintTypeBean>>) {
                // A null list posts a toast instead of a value, so observers of listComplaintType
                // receive no update.
                if (t.data?.list != null) {
                    listComplaintType.value = t.data!!.list!!
                } else {
                    toastValue.value = "暂无异常内容"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }
        })
    }

    override fun uploadPicture(list: MutableList<String>) {
        // Accept, progress and complete events are only logged, so observers learn the outcome
        // only from onSuccess or onError.
        fileModule.uploadPictures(list, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onAccept(acceptStr: String) {
                Timber.e(acceptStr)
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e(completeMsg)
            }

            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                // Unlike the list loads, an empty upload result counts as a failure and posts a
                // toast.
                if (t?.list != null && t.list!!.isNotEmpty()) {
                    uploadRes.value = t.list!!
                } else {
                    toastValue.value = "上传图片出错"
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }
        })
    }

    /**
     * waybillId must already be set, and the three arguments are passed through unchanged.
     */
    override fun submit(parameterId: String, content: String, images: String) {
        mModule.submitComplaint(waybillId, parameterId, content, images).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // The response body is ignored, and every success posts a fixed message with
                // isHandle true.
                submitRes.value = LoadResBean.builder().isHandle(true).message("提交投诉成功").build()
            }

            override fun onError(status: Int, message: String) {
                // isHandle false marks the failure, so observers can branch on that flag rather
                // than on the message text.
                submitRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

}
