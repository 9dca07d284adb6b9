/*
 * Uploads pictures through a file module and submits a JSON string through the waybill module's
 * uploadSign call. Uploaded file records go to listPicture and submit results go to submitRes.
 * Upload failures and responses without a list go to toastValue instead. A successful submit also
 * posts an EventBus event before submitRes is updated, so other subscribers learn of it.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IWaybillModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.IInputSignVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.callback.UploadCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import timber.log.Timber

class InputSignVMImpl : BaseViewModel(), IInputSignVM {

    private val mModule = getModule(IWaybillModule::class.java)

    private val fileModule: IFileModule = FileModuleImpl()

    /**
     * Carries the submit outcome apart from errorValue. isHandle true marks success, and false
     * marks a failure that carries the server message.
     */
    val submitRes = MutableLiveData<LoadResBean>()

    val listPicture = MutableLiveData<List<UploadFileBean>>()

    override fun uploadPictures(list: List<String>) {
        fileModule.uploadPictures(list,
            object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
                override fun onAccept(acceptStr: String) {
                    Timber.e("onAccept: $acceptStr")
                }

                override fun onProgress(bean: ProgressBean) {
                    Timber.e("total: ${bean.total}, progress: ${bean.progress}")
                }

                override fun onComplete(completeMsg: String) {
                    Timber.e("onComplete: $completeMsg")
                }

                override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                    // A missing response or list falls back to a fixed toast and leaves
                    // listPicture unchanged.
                    if (t?.list != null) {
                        listPicture.value = t.list!!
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
     * jsonStr is passed through unchanged, so the caller must shape the payload.
     */
    override fun submit(jsonStr: String) {
        mModule.uploadSign(jsonStr).enqueue(object :
            ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // Posted before submitRes changes, so bus subscribers are notified first. The
                // event carries only its type id and no payload.
                EventBus.getDefault()
                    .post(RxBusEvent.newBuilder(R.id.id_upload_sign_success).build())

                submitRes.value = LoadResBean.builder()
                    .isHandle(true)
                    .message("签收成功")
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
