/*
 * Backs a car-insurance screen. uploadPictures sends local image paths through the file module,
 * getInsurance loads the existing record, and submit saves money, date, company and images. Both
 * car-module calls pass the mutable id field as it stands, so the caller has to set it first.
 * Uploaded file records land in listPicture, the loaded record in insuranceValue and the save
 * result in submitRes. Upload problems go to toastValue and load problems go to errorValue.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarInsuranceBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.common.module.IFileModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.ICarInsuranceVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

class CarInsuranceVMImpl : BaseViewModel(), ICarInsuranceVM {

    private val fileModule: IFileModule = FileModuleImpl()
    private val mModule = getModule(ICarModule::class.java)
    val listPicture = MutableLiveData<List<UploadFileBean>>()
    val submitRes = MutableLiveData<LoadResBean>()
    val insuranceValue = MutableLiveData<CarInsuranceBean>()
    var id: String = ""

    override fun uploadPictures(list: MutableList<String>) {
        fileModule.uploadPictures(list, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            // The accept, progress and complete callbacks only log through Timber and change no
            // LiveData.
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
                // The uploaded file records are published only when both the response and its list
                // are non-null. Otherwise the user sees an upload-error toast instead.
                if (t?.list != null) listPicture.value =
                    t.list ?: throw NullPointerException() else toastValue.value = "上传图片出错"
            }

            // Upload errors are logged and shown as a toast rather than sent through errorValue.
            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }

        })
    }

    override fun getInsurance() {
        mModule.listInsurance(id).enqueue(object : ModuleCallback<BaseResponse<CarInsuranceBean>>() {
            override fun onSuccess(t: BaseResponse<CarInsuranceBean>) {
                // A missing data field is reported through errorValue with isHandle set to true
                // and a no-content message, the same flag a network error gets below.
                if (t.data != null) insuranceValue.value = t.data ?: throw NullPointerException()
                else errorValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message("暂无内容")
                    .build()
            }

            // Load failures use isHandle set to true here, while submit failures use false.
            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message(message)
                    .build()
            }
        })
    }

    /**
     * The outcome goes to submitRes rather than errorValue: isHandle true with a success message,
     * or false with the server's message.
     */
    override fun submit(money: String, date: String, company: String, images: String) {
        mModule.updateInsurance(id, money, date, company, images)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    submitRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("成功")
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
