/*
 * Changes the user's avatar in two chained requests: the picture is uploaded first, then the id of
 * the stored file is sent to the user module to be set as the head image. Both stages report into
 * the single editUserHead LiveData, so observers see one outcome per attempt whichever stage
 * fails.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IUserModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.user.viewmodel.IUserInfoVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback
import org.json.JSONObject

/**
 * 用户个人信息相关 数据处理逻辑
 * @property fileModule IFileModule
 * @property mModule IUserModule
 * @property editUserHead MutableLiveData<LoadResBean>
 */
class UserInfoVMImpl : BaseViewModel(), IUserInfoVM {

    private val fileModule: IFileModule = FileModuleImpl()
    private val mModule: IUserModule = getModule(IUserModule::class.java)
    /**
     * On success the message holds the uploaded image URL rather than text, so the screen can
     * display the new avatar. On failure it holds an error message.
     */
    val editUserHead = MutableLiveData<LoadResBean>()

    override fun uploadUserHead(file: String) {
        fileModule.uploadPicture(file, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                if (t?.list.isNullOrEmpty()) {
                    editUserHead.value = LoadResBean.builder().isHandle(false).message("上传失败").build()
                } else {
                    // Only the first returned file is used. A null id or url becomes an empty
                    // string rather than stopping the second request.
                    editUserHead(t?.list!![0].id ?: "", t.list!![0].url ?: "")
                }
            }

            override fun onError(message: String) {
                editUserHead.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

            override fun onAccept(acceptStr: String) {
            }

            override fun onComplete(completeMsg: String) {
            }

            override fun onProgress(bean: ProgressBean) {
            }
        })
    }

    /**
     * The url is not sent to the server. It is only passed back in the success result once the
     * head update succeeds.
     */
    private fun editUserHead(headId: String, url: String) {
        mModule.updateUserHead(headId).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                editUserHead.value = LoadResBean.builder().isHandle(true).message(url).build()
            }

            override fun onError(status: Int, message: String) {
                editUserHead.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })

    }


}
