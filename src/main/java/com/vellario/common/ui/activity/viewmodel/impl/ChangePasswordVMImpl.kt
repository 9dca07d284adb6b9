/*
 * Sends the old and new passwords to the user module and reports the result through errorValue,
 * which comes from BaseViewModel. Success sets isHandle to true with a success message. Failure
 * sets it to false with the message passed to onError.
 */
package com.vellario.common.ui.activity.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.common.ui.activity.viewmodel.IChangePasswordVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import org.json.JSONObject

class ChangePasswordVMImpl : BaseViewModel(), IChangePasswordVM {

    private val mModule = getModule(IUserModule::class.java)



    override fun updatePassword(oldPassword: String, newPassword: String) {
        mModule.updatePassword(oldPassword, newPassword)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                // The response body is not read; any call to onSuccess counts as a changed
                // password.
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    errorValue.value = LoadResBean.builder()
                        .isHandle(true).message("密码修改成功").build()
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .isHandle(false).message(message).build()

                }
            })



    }

}
