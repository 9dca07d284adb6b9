/*
 * Backs a car-picture screen in three steps. uploadPictures sends local paths through the file
 * module, getPicture loads the pictures already stored for the car, and submit saves an images
 * string. Uploads and loads both write to the same listPicture LiveData, so its latest value comes
 * from whichever call finished last. The id field keys getPicture and submit and has to be
 * assigned before they are called.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.common.module.IFileModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.ICarPictureVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

class CarPictureVMImpl : BaseViewModel(), ICarPictureVM {

    private val fileModule: IFileModule = FileModuleImpl()
    private val mModule = getModule(ICarModule::class.java)
    val listPicture = MutableLiveData<List<UploadFileBean>>()
    val submitRes = MutableLiveData<LoadResBean>()
    var id: String = ""

    override fun uploadPictures(list: MutableList<String>) {
        fileModule.uploadPictures(list, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            // The accept, progress and complete callbacks only log, so no state changes until
            // onSuccess or onError.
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
                // The upload result is published only if the response and its list are both
                // non-null. Otherwise an upload-error toast is shown.
                if (t?.list != null) listPicture.value =
                    t.list ?: throw NullPointerException() else toastValue.value = "上传图片出错"
            }

            // Upload errors become a toast message, not an errorValue entry.
            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }

        })
    }

    override fun getPicture() {
        mModule.listPicture(id).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<UploadFileBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<UploadFileBean>>) {
                // Missing data or a missing list yields an empty mutable list, so on success
                // observers get a non-null list and the screen clears instead of keeping old
                // pictures.
                listPicture.value = t.data?.list ?: mutableListOf()
            }

            override fun onError(status: Int, message: String) {
                // Load errors use isHandle set to true, while submit errors below use false and go
                // to a separate LiveData.
                errorValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message(message)
                    .build()
            }
        })
    }

    /**
     * The result goes to submitRes: isHandle true with a success message, or false with the
     * server's message.
     */
    override fun submit(images: String) {
        mModule.updatePicture(id, images).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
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
