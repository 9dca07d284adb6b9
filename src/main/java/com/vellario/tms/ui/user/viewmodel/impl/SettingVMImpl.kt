/*
 * Sends a logout request through the user module and, once the server accepts it, clears the
 * locally stored token and user identity before reporting the outcome through logoutValue.
 * Observers only get a success result after local state has been cleared, so a screen reacting to
 * it can rely on the token already being gone.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.tms.ui.user.viewmodel.ISettingVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import org.json.JSONObject

/**
 * 用户 相设置关数据处理逻辑
 * @property mModule IUserModule
 */
class SettingVMImpl : BaseViewModel(), ISettingVM {

    private val mModule = getModule(IUserModule::class.java)

    /**
     * Carries the logout result: isHandle true with a fixed message on success, or false with the
     * server's message on failure.
     */
    val logoutValue: MutableLiveData<LoadResBean> = MutableLiveData()

    override fun logout() {
        mModule.logout().enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {

            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // Local credentials are only cleared in the success branch, so a failed request
                // leaves the stored token and user data untouched.
                TokenUtil.clearToken()
                SharedUtil.writeInt("user_type", -1)
                SharedUtil.writeString("user_name", "")
                logoutValue.value = LoadResBean.builder().isHandle(true).message("退出登录成功").build()
            }

            override fun onError(status: Int, message: String) {
                logoutValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

}
