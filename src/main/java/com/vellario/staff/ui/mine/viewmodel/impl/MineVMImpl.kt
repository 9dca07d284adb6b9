/*
 * Backs the profile screen by making asynchronous calls through a user module and a file module,
 * and posts each outcome to its own LiveData. loadData fetches the user and caches its id in
 * shared storage. logout and selectReceive change the stored token and user type. uploadUserHead
 * chains a file upload into a profile update, so editUserHead reports only after both steps finish
 * or one fails. Observers tell success from failure by LoadResBean's isHandle flag. loadData is
 * the exception: it reports both of its failures on errorValue with isHandle true.
 */
package com.vellario.staff.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.UserBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IUserModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.staff.ui.mine.viewmodel.IMineVM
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

    private val mModule = getModule(IUserModule::class.java)
    /**
     * File uploads go through a module built directly here, while user calls come from getModule.
     */
    private val fileModule: IFileModule = FileModuleImpl()
    val userInfo = MutableLiveData<UserBean>()
    val logoutValue = MutableLiveData<LoadResBean>()
    /**
     * On success the message holds the uploaded picture's url rather than display text, and on
     * failure it holds the error text.
     */
    val editUserHead = MutableLiveData<LoadResBean>()
    val selectRes = MutableLiveData<LoadResBean>()
    /**
     * Set by selectReceive to the returned targetId, falling back to an empty string when the
     * response has none.
     */
    val targetValue = MutableLiveData<String>()
    override fun loadData() {
        mModule.getUserInfo()
            .enqueue(object : ModuleCallback<BaseResponse<UserBean>>() {
                override fun onSuccess(t: BaseResponse<UserBean>) {
                    if (t.data != null) {

                        // The id is written to storage before userInfo is set, so any observer of
                        // userInfo can already read it back, and a null id is stored as an empty
                        // string.
                        val id = t.data?.id ?: ""
                        SharedUtil.writeString("KEY_USER_ID_LOCAL", id)
                        userInfo.value = t.data!!
                    } else {
                        // Both failure paths here set isHandle to true, unlike the other methods,
                        // which use false for failure.
                        errorValue.value =
                            LoadResBean.builder().isHandle(true).message("加载出错了").build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
                }
            })

    }

    override fun logout() {
        mModule.logout()
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    // The local session is cleared only after the server confirms, so on error the
                    // token stays and logoutValue carries isHandle false.
                    TokenUtil.clearToken()
                    // Writes -1 to the same user_type key that selectReceive later overwrites.
                    SharedUtil.writeInt("user_type",-1)
                    logoutValue.value = LoadResBean.builder().isHandle(true).message("退出登录成功").build()
                }

                override fun onError(status: Int, message: String) {
                    logoutValue.value = LoadResBean.builder().isHandle(false).message(message).build()
                }
            })
    }

    override fun selectReceive() {
        // Requests selection with the value 5, and the response's token, user type and targetId
        // replace the stored ones.
        mModule.selectId(5)
            .enqueue(object : ModuleCallback<BaseResponse<LoginBean>>() {
                override fun onSuccess(t: BaseResponse<LoginBean>) {
                    if (t.data != null) {
                        // Falls back to 5, the value that was requested, when the response omits
                        // userType.
                        val userType = t.data?.userType ?: 5
                        val token = t.data?.token ?: ""
                        TokenUtil.saveToken(token)
                        SharedUtil.writeInt("user_type", userType)
                        // targetId is stored as received, possibly null, while targetValue below
                        // gets an empty-string fallback.
                        SharedUtil.writeString("user_target_id",t.data?.targetId)
                        targetValue.value = t.data?.targetId ?: ""

                        selectRes.value =
                            LoadResBean.builder().isHandle(true).message("切换成功").build()
                    } else {
                        selectRes.value =
                            LoadResBean.builder().isHandle(false).message("切换失败").build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    selectRes.value =
                        LoadResBean.builder().isHandle(false).message(message).build()
                }
            })
    }

    override fun uploadUserHead(file: String) {
        // Step one of two: the file at this path is uploaded, and only the first returned entry's
        // id and url are passed on.
        fileModule.uploadPicture(file, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {

                // A null or empty list counts as a failed upload, and the profile update is
                // skipped.
                if (t?.list?.isNotEmpty() == true) {
                    val fileId = t.list?.get(0)?.id ?: ""
                    val url = t.list?.get(0)?.url ?: ""
                    editUserHead(fileId, url)
                } else {
                    editUserHead.value = LoadResBean.builder().isHandle(false)
                        .message("上传失败").build()
                }

            }

            // Progress, accept and complete events are ignored, so only success and error set
            // editUserHead.
            override fun onProgress(bean: ProgressBean) {}

            override fun onError(message: String) {
                editUserHead.value =
                    LoadResBean.builder().isHandle(false).message(message).build()
            }

            override fun onAccept(acceptStr: String) {}
            override fun onComplete(completeMsg: String) {}
        })
    }

    /**
     * Step two: only the file id is sent to the server, and the url is kept to be posted as the
     * message once the update succeeds.
     */
    private fun editUserHead(id: String, url: String) {
        mModule.updateUserHead(id)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    editUserHead.value =
                        LoadResBean.builder().isHandle(true).message(url).build()
                }

                override fun onError(status: Int, message: String) {
                    editUserHead.value =
                        LoadResBean.builder().isHandle(false).message(message).build()
                }
            })
    }
}
