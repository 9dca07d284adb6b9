/*
 * Drives reporting of an abnormal waybill condition through three independent server calls, and
 * their results reach the UI only through LiveData fields. Picture uploads land in uploadRes, the
 * selectable abnormal types in listAbnormal, and the outcome of a report in submitRes. Upload and
 * list failures become toast text through the inherited toastValue. A failed submission is instead
 * wrapped in a LoadResBean with isHandle false. The calls share no state, so they can run in any
 * order, and submit takes the images as one string that the caller must build itself.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.AbnormalBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IWaybillModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.waybill.viewmodel.IUploadErrorVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

/**
 * 描述: UploadErrorVm实现
 */

class UploadErrorVMImpl : BaseViewModel(), IUploadErrorVM {

    private val fileModule: IFileModule = FileModuleImpl()
    private val mModule = getModule(IWaybillModule::class.java)
    val uploadRes = MutableLiveData<List<UploadFileBean>>()
    val listAbnormal = MutableLiveData<List<AbnormalBean>>()
    val submitRes = MutableLiveData<LoadResBean>()

    //上传图片
    override fun uploadPicture(list: List<String>) {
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
                val list1 = t?.list
                // A null response and an empty list are both treated as a failed upload, so
                // observers of uploadRes never receive an empty list.
                if (list1.isNullOrEmpty()) {
                    toastValue.value = "上传图片出错"
                } else {
                    uploadRes.value = list1
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }

        })
    }

    //加载异常列表
    override fun getAbnormal() {
        mModule.getAbnormal()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<AbnormalBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<AbnormalBean>>) {
                    val list = t.data?.list
                    // Only a null list produces the toast; an empty list is still posted, so
                    // observers must handle zero entries themselves.
                    if (list == null) {
                        toastValue.value = "暂无异常内容"
                    } else {
                        listAbnormal.value = list
                    }
                }

                override fun onError(status: Int, message: String) {
                    toastValue.value = message
                }

            })
    }

    override fun submit(waybillNo: String, type: String, content: String, images: String) {
        mModule.uploadAbnormal(waybillNo, type, content, images)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                // The response body is ignored and success always carries a fixed message with
                // isHandle true, so observers branch on isHandle to tell the two outcomes apart.
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    submitRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("上报异常成功")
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
