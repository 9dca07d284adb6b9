/*
 * Each method immediately posts a LoadResBean with isHandle true to its own LiveData. Neither
 * method uses its password arguments. Observers of verifyOldPasswordRes and resetPasswordRes
 * therefore get a handled result synchronously on every call.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.wallet.viewmodel.IResetPasswordVM
import com.qcloud.qclib.beans.LoadResBean

class ResetPasswordVMImpl : BaseViewModel(), IResetPasswordVM {

    val verifyOldPasswordRes = MutableLiveData<LoadResBean>()

    val resetPasswordRes = MutableLiveData<LoadResBean>()

    override fun verifyOldPassword(password: String) {
        verifyOldPasswordRes.value = LoadResBean.builder().isHandle(true).message("").build()
    }

    override fun resetPassword(oldPassword: String, password: String) {
        resetPasswordRes.value = LoadResBean.builder().isHandle(true).message("").build()
    }

}
