/*
 * Sends a new password to the user module and reports through the inherited errorValue. Success
 * gives isHandle true with a success message; failure gives false with the error message.
 */
package com.vellario.common.ui.activity.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.common.ui.activity.viewmodel.ISetPasswordVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import org.json.JSONObject

class SetPasswordVMImpl : BaseViewModel(), ISetPasswordVM {

    private val mModule = getModule(IUserModule::class.java)


    override fun setPassword(password: String) {
        mModule.setPassword(password).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            // The returned JSONObject is not read; reaching onSuccess alone is treated as success.
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                errorValue.value = LoadResBean.builder().isHandle(true).message("修改成功").build()
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }
}
