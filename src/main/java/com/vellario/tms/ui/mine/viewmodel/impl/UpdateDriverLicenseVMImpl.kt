/*
 * Backs the screen for updating a driver licence. uploadRightImg sends one picture and posts the
 * first returned file to rightImgRes. submit sends id with the two dates and the image id through
 * the driver module. Upload problems surface as plain text on toastValue, while the submit outcome
 * goes to errorValue, with isHandle true on success and false carrying the server message.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IDriverModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.IUpdateDriverLicenseVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

class UpdateDriverLicenseVMImpl : BaseViewModel(), IUpdateDriverLicenseVM {

    private val mFileModel: FileModuleImpl = FileModuleImpl()
    private val mModule: IDriverModule = getModule(IDriverModule::class.java)

    val rightImgRes = MutableLiveData<UploadFileBean>()

    /**
     * Read only by submit at call time, so the caller assigns it beforehand.
     */
    var id = ""

    override fun uploadRightImg(path: String) {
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

            // A response without a list is reported the same way as an upload error, as a fixed
            // message on toastValue rather than on errorValue.
            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                if (t?.list != null){
                    rightImgRes.value = t.list!![0]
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
     * Success and failure share errorValue, so observers must read isHandle to tell them apart.
     */
    override fun submit(beginDate: String, endDate: String, rightImg: String) {
        mModule.updateDriverLicense(id, beginDate, endDate, rightImg).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>(){
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                errorValue.value = LoadResBean.builder().isHandle(true).message("更新成功").build()
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }
}
