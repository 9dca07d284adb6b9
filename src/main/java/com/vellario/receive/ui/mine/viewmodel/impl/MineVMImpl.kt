/*
 * Backs the Mine screen by turning each operation into one asynchronous module call whose outcome
 * is posted to its own LiveData for the screen to observe. Changing the avatar takes two steps:
 * uploadUserHead uploads the picture through the file module, then the private editUserHead sends
 * the first returned file id to the user module. Logout and selectSend also rewrite the token and
 * the "user_type" entry through TokenUtil and SharedUtil, and loadData stores the user id locally.
 * For the logout, avatar and switch results, LoadResBean's isHandle flag is true on success and
 * false on failure.
 */
package com.vellario.receive.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.UserBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.IUserModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.receive.ui.mine.viewmodel.IMineVM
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
     * Set only when the response carries data; an empty response or a failed call goes to
     * errorValue instead.
     */
    val userInfo = MutableLiveData<UserBean>()
    val logoutValue = MutableLiveData<LoadResBean>()
    val editUserHead = MutableLiveData<LoadResBean>()
    val selectRes = MutableLiveData<LoadResBean>()
    val targetValue = MutableLiveData<String>()


    private val fileModule: IFileModule = FileModuleImpl();
    private val mModule: IUserModule = getModule(IUserModule::class.java)


    override fun loadData() {
        mModule.getUserInfo().enqueue(object : ModuleCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(t: BaseResponse<UserBean>) {
                if (t.data != null) {
                    // A null id is stored as an empty string, which overwrites any id saved
                    // earlier.
                    val id = t.data?.id ?: ""
                    SharedUtil.writeString("KEY_USER_ID_LOCAL", id);
                    userInfo.value = t.data!!
                } else {
                    // Both an empty response and onError post to errorValue with isHandle(true),
                    // so observers can't tell them apart by that flag.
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
                // Local session state is cleared only after the server accepts the logout; on
                // error the token and user_type are left unchanged.
                TokenUtil.clearToken()
                // selectSend writes the new type into this same "user_type" key.
                SharedUtil.writeInt("user_type", -1)
                logoutValue.value = LoadResBean.builder().isHandle(true).message("退出登录成功").build()
            }

            override fun onError(status: Int, message: String) {
                logoutValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

    override fun uploadUserHead(file: String) {
        fileModule.uploadPicture(file, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onProgress(bean: ProgressBean) {

            }

            override fun onSuccess(beans: ReturnDataBean<UploadFileBean>?) {
                // A null result, a null list or an empty list is all reported as an upload
                // failure.
                if (beans?.list?.isNotEmpty() == true) {
                    // Only the first uploaded file is used; a missing id or url becomes an empty
                    // string and is still passed on.
                    editUserHead(beans.list?.get(0)?.id ?: "", beans.list?.get(0)?.url ?: "")
                } else {
                    editUserHead.value = LoadResBean.builder().isHandle(false).message("上传失败").build()
                }

            }

            override fun onError(message: String) {
                editUserHead.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

            override fun onAccept(acceptStr: String) {

            }

            override fun onComplete(completeMsg: String) {

            }
        })
    }

    private fun editUserHead(headId: String, url: String) {
        mModule.updateUserHead(headId).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // On success the message field carries the uploaded image URL rather than status
                // text, so observers read the new avatar from it.
                editUserHead.value = LoadResBean.builder().isHandle(true).message(url).build()
            }

            override fun onError(status: Int, message: String) {
                editUserHead.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

    override fun selectSend() {
        // Once the response arrives, the token, "user_type" and "user_target_id" are replaced with
        // what it returns.
        mModule.selectId(6).enqueue(object : ModuleCallback<BaseResponse<LoginBean>>() {
            override fun onSuccess(t: BaseResponse<LoginBean>) {
                if (t.data != null) {
                    // If userType is null this falls back to 6, the same value passed to selectId.
                    val userType = t?.data?.userType ?: 6;
                    val token = t?.data?.token ?: "";
                    // An absent token is saved as an empty string.
                    TokenUtil.saveToken(token);
                    SharedUtil.writeInt("user_type", userType)
                    // targetId is stored as given, possibly null, while targetValue below receives
                    // an empty string in that case.
                    SharedUtil.writeString("user_target_id", t?.data?.targetId)
                    targetValue.value = t?.data?.targetId?:""

                    // This is set after targetValue, so targetValue observers are notified before
                    // selectRes observers.
                    selectRes.value = LoadResBean.builder().isHandle(true).message("切换成功").build()
                } else {
                    selectRes.value = LoadResBean.builder().isHandle(false).message("切换失败").build()
                }
            }

            override fun onError(status: Int, message: String) {
                selectRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }



}
