/*
 * Uploads a picture through a file module and sends a sign request through a waybill module,
 * reporting each outcome through LiveData rather than return values. A successful upload publishes
 * the first returned file bean on uploadRes, and upload failures go to the inherited toastValue.
 * Sign results always land on the inherited errorValue as a LoadResBean whose isHandle flag tells
 * success from failure. The two calls are independent; nothing here feeds an upload result into
 * sign.
 */
package com.vellario.common.ui.dialog.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IWaybillModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.common.ui.dialog.viewmodel.ILocationVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback
import org.json.JSONObject
import timber.log.Timber

class LocationVMImpl : BaseViewModel(), ILocationVM {

    private val fileModule: IFileModule = FileModuleImpl()
    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)
    /**
     * Holds only the first file bean of the latest successful upload; it is left unchanged when an
     * upload fails.
     */
    val uploadRes = MutableLiveData<UploadFileBean>()

    override fun uploadPicture(file: String) {
        fileModule.uploadPicture(file, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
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
                val list = t?.list
                // A null response, a null list and an empty list are all treated as failure, shown
                // as a fixed toast message.
                if (list.isNullOrEmpty()) {
                    toastValue.value = "上传图片出错"
                    return
                }
                // Any entries after the first are ignored.
                uploadRes.value = list[0]
            }

            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }
        })
    }

    override fun sign(type: Int, id: String, address: String, image: String) {
        mModule.sign(type, id, address, image).enqueue(object :
            ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // Success is signalled through errorValue with isHandle true and a fixed message;
                // the response body is never read.
                errorValue.value =
                    LoadResBean.builder().isHandle(true).message("签到成功").build()
            }

            override fun onError(status: Int, message: String) {
                // Failure also goes to errorValue, with isHandle false and the server message; the
                // status code is dropped.
                errorValue.value =
                    LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }
}
