/*
 * Backs the profile screen: it loads the current user, logs out, and replaces the avatar. loadData
 * caches the user id in shared preferences before publishing the UserBean. logout clears the token
 * and resets the stored user type before signalling success. Replacing the avatar is a two-step
 * chain: uploadUserHead sends the picture through fileModule, then the private editUserHead passes
 * the returned file id to updateUserHead. Both steps report to the editUserHead LiveData. For
 * logout and the avatar, LoadResBean's isHandle is true on success and false on failure.
 */
package com.vellario.client.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.ui.mine.viewmodel.IMineVM
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.UserBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IUserModule
import com.vellario.common.module.impl.FileModuleImpl
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import org.json.JSONObject

class MineVMImpl : BaseViewModel(), IMineVM {

    /**
     * The file module is constructed directly, while the user module comes from getModule.
     */
    private val fileModule: IFileModule = FileModuleImpl()
    private val mModule = getModule(IUserModule::class.java)

    val userInfo = MutableLiveData<UserBean>()
    val logoutValue = MutableLiveData<LoadResBean>()
    /**
     * The property shares its name with the private method editUserHead; Kotlin tells them apart
     * by call syntax versus .value access.
     */
    val editUserHead = MutableLiveData<LoadResBean>()

    override fun loadData() {
        mModule.getUserInfo().enqueue(object : ModuleCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(t: BaseResponse<UserBean>) {
                if (t.data != null) {
                    // A null id is written as an empty string, so the key is still written on
                    // every successful load.
                    val id = t.data?.id?:""
                    SharedUtil.writeString("KEY_USER_ID_LOCAL", id)
                    userInfo.value = t.data!!
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    override fun logout() {
        mModule.logout().enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {

            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // Local sign-out state is cleared before logoutValue fires, so observers reacting
                // to it already see the token gone and user_type at -1.
                TokenUtil.clearToken()
                SharedUtil.writeInt("user_type", -1)
                logoutValue.value = LoadResBean.builder().isHandle(true).message("退出登录成功").build()
            }

            override fun onError(status: Int, message: String) {
                // On failure, nothing local is cleared and only the error message is delivered.
                logoutValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

    override fun uploadUserHead(file: String) {
        fileModule.uploadPicture(file, object : UploadCallback<ReturnDataBean<UploadFileBean>>(){
            // Progress, completion and accept callbacks are ignored; only onSuccess and onError
            // drive the result.
            override fun onProgress(bean: ProgressBean) {}

            override fun onComplete(completeMsg: String) {}

            override fun onAccept(acceptStr: String) {}

            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                // Only the first returned file is used. A null or empty list counts as an upload
                // failure; for a two-entry list, entry 0 is taken.
                if(t?.list != null && t.list!!.isNotEmpty()){
                    // A missing id or url becomes an empty string, and the chain still proceeds to
                    // updateUserHead.
                    val fileId = t.list!![0].id?:""
                    val url = t.list!![0].url?:""
                    editUserHead(fileId, url)
                }else {
                    editUserHead.value = LoadResBean.builder().isHandle(false).message("上传失败").build()
                }
            }

            override fun onError(message: String) {
                editUserHead.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

    // On success, the uploaded image url is passed on as the message
    private fun editUserHead(fileId: String, url: String){
        // The server receives only the file id. The url from the upload step is captured in this
        // callback for the success message.
        mModule.updateUserHead(fileId).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>(){

            override fun onSuccess(t: BaseResponse<JSONObject>) {
                editUserHead.value = LoadResBean.builder().isHandle(true).message(url).build()
            }

            override fun onError(status: Int, message: String) {
                editUserHead.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }
}
