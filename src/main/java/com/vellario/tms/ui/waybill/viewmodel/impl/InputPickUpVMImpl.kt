/*
 * Uploads a batch of pictures through a file module and exposes the returned file records on
 * listPicture. uploadPictures passes the list to FileModuleImpl with a callback whose accept,
 * progress and complete hooks only log through Timber. The outcome goes to listPicture when the
 * response carries a list. It goes to toastValue when the list is missing or the upload fails.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.waybill.viewmodel.IInputPickUpVM
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback
import timber.log.Timber

class InputPickUpVMImpl : BaseViewModel(), IInputPickUpVM {

    /**
     * Created directly here, not fetched with getModule as the waybill module is in the other
     * view-models.
     */
    private val fileModule: IFileModule = FileModuleImpl()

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
                    // A null response and a null list both take the else branch and show the fixed
                    // error toast.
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
}
