/*
 * Uploads pictures through a file module created directly in this class and publishes the returned
 * upload records to listPicture. The accept, progress and completion callbacks only log. Success
 * with a list sets the LiveData, while a missing list or an error sends a message to toastValue.
 */
package com.vellario.dispatch.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.dispatch.ui.waybill.viewmodel.IInputPickUpVM
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback
import timber.log.Timber

class InputPickUpVMImpl : BaseViewModel(), IInputPickUpVM {
    private val fileModule: IFileModule = FileModuleImpl()
    val listPicture = MutableLiveData<List<UploadFileBean>>()

    override fun uploadPictures(list: MutableList<String>) {
        fileModule.uploadPictures(list, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onAccept(acceptStr: String) {
                Timber.e("onAccept: $acceptStr")
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e("onComplete: $completeMsg")
            }

            // t itself may be null; both a null t and a null list fall through to the toast
            // branch.
            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                if (t?.list != null) {
                    listPicture.value = t.list!!
                } else {
                    toastValue.value = "上传图片出错"
                }
            }

            // The error text is logged and also shown, so the user sees the module's message as it
            // is.
            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }
        })
    }
}
