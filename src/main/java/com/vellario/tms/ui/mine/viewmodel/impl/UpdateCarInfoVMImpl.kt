/*
 * Backs the screen for editing a vehicle's licence records. loadData fetches the record for id
 * into dataValue. uploadPic sends one picture at a time and tags the returned file with the
 * caller's code. submit sends every date and image id back through the car module. Load and upload
 * failures go to the inherited errorValue, while both outcomes of submit go to submitRes.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.UpdateCarInfoBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.IUpdateCarInfoVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

class UpdateCarInfoVMImpl : BaseViewModel(), IUpdateCarInfoVM {

    /**
     * Uploads go through the file module; fetching and updating the record go through the car
     * module obtained from getModule.
     */
    private val mFileModel: FileModuleImpl = FileModuleImpl()
    private val mModule: ICarModule = getModule(ICarModule::class.java)

    val dataValue = MutableLiveData<UpdateCarInfoBean>()
    val uploadPicRes = MutableLiveData<UploadFileBean>()
    val submitRes = MutableLiveData<LoadResBean>()

    /**
     * Read by loadData and submit at call time, so the caller assigns it before either runs.
     */
    var id = ""

    override fun loadData() {
        mModule.getCarLicenseInfo(id).enqueue(object : ModuleCallback<BaseResponse<UpdateCarInfoBean>>() {
            override fun onSuccess(t: BaseResponse<UpdateCarInfoBean>) {
                // A response without data is treated as a load failure and reported with a fixed
                // message, flagged isHandle true like onError.
                if (t.data != null){
                    dataValue.value = t.data!!
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }

        })
    }

    /**
     * code is a caller tag copied onto the uploaded bean, so several uploads sharing uploadPicRes
     * can be told apart; for example uploadPic(2, path) posts a bean whose code is 2.
     */
    override fun uploadPic(code: Int, path: String) {
        mFileModel.uploadPicture(path, object : UploadCallback<ReturnDataBean<UploadFileBean>>(){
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
                if (t?.list != null){
                    // Only the first returned file is used, and it is tagged before posting so
                    // observers see the code already set.
                    val bean = t.list!![0]
                    bean.code = code
                    uploadPicRes.value = bean
                } else {
                    errorValue.value= LoadResBean.builder().isHandle(false)
                        .message("上传图片出错").build()
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                errorValue.value= LoadResBean.builder().isHandle(false)
                    .message(message).build()
            }

        })
    }

    /**
     * Passes id and the eight values in the given order; isHandle true marks success, and false
     * carries the server message.
     */
    override fun submit(validityDate: String, leftImg: String, rightImg: String, icValidityDate: String, icImgId: String, guaValidityDate: String, guaLeftImgId: String, guaRightImgId: String) {
        mModule.updateCarLicenseInfo(id, validityDate, leftImg, rightImg, icValidityDate, icImgId, guaValidityDate, guaLeftImgId, guaRightImgId)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>(){
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    submitRes.value = LoadResBean.builder().isHandle(true).message("更新成功").build()
                }

                override fun onError(status: Int, message: String) {
                    submitRes.value = LoadResBean.builder().isHandle(false).message(message).build()
                }

            })
    }
}
