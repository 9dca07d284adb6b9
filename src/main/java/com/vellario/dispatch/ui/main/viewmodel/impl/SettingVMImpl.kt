/*
 * Logs the user out through the user module's asynchronous call and reports the result in
 * logoutValue. On success it clears the stored token, sets user_type to -1 and posts a handled
 * result. On error it posts an unhandled result carrying the returned message.
 */
package com.vellario.dispatch.ui.main.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.dispatch.ui.main.viewmodel.ISettingVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import org.json.JSONObject

class SettingVMImpl : BaseViewModel(), ISettingVM {

    private val mModule: IUserModule = getModule(IUserModule::class.java)

    val logoutValue : MutableLiveData<LoadResBean> = MutableLiveData()

    override fun logout() {
        mModule.logout().enqueue(object : ModuleCallback<BaseResponse<JSONObject>>(){
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // The local session is cleared only after the call succeeds; on error the token
                // and user_type stay as they were.
                TokenUtil.clearToken()
                SharedUtil.writeInt("user_type", -1)
                logoutValue.value = LoadResBean.builder().isHandle(true).message("退出登录成功").build()
            }

            override fun onError(status: Int, message: String) {
                // The message comes from the callback, so observers can show it as is.
                logoutValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }
}
