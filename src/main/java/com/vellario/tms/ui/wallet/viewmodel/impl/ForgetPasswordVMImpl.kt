/*
 * Validates the forgot-password form held in phone, picCode and phoneCode, and reports the first
 * problem through the inherited toastValue. onBtnClick dispatches by view id: the get-code button
 * runs the phone checks, and the picture-code image sets loadPicCode to true. checkPhone tests, in
 * order, a blank phone, the mobile-number format and a blank picture code. check runs those tests
 * and then also requires an SMS code.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.IForgetPasswordVM
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil

class ForgetPasswordVMImpl : BaseViewModel(), IForgetPasswordVM {

    private val mModule = getModule(IUserModule::class.java)

    val showLoading = MutableLiveData<Boolean>()

    val loadPicCode = MutableLiveData<Boolean>()

    val refreshPicCode = MutableLiveData<LoadResBean>()

    val getCodeRes = MutableLiveData<LoadResBean>()

    val submitRes = MutableLiveData<LoadResBean>()

    /**
     * These plain strings start empty, so checkPhone fails on the blank phone until the caller
     * assigns phone.
     */
    var phone: String = ""
    var picCode: String = ""
    var phoneCode: String = ""

    /**
     * Only btn_get_code and iv_pic_code are handled; any other id does nothing.
     */
    override fun onBtnClick(viewId: Int) {
        when (viewId) {
            R.id.btn_get_code -> {
                getCode()
            }
            R.id.iv_pic_code -> {
                loadPicCode()
            }
        }
    }

    private fun loadPicCode() {
        loadPicCode.value = true
    }

    private fun getCode() {
        if (!checkPhone()) {
            return
        }
    }

    private fun submit() {
        if (!check()) {
            return
        }

    }

    /**
     * Returns at the first failing rule, so each call posts at most one toast; with both phone and
     * picCode blank, only the phone message appears.
     */
    private fun checkPhone(): Boolean {
        if (StringUtil.isBlank(phone)) {
            toastValue.value = "请先输入手机号码"
            return false
        }
        if (!ValidateUtil.isMobilePhone(phone)) {
            toastValue.value = "请先输入正确的手机号码"
            return false
        }
        if (StringUtil.isBlank(picCode)) {
            toastValue.value = "请输入图形验证码"
            return false
        }
        return true
    }

    /**
     * Reuses checkPhone's rules and toasts before it looks at phoneCode.
     */
    private fun check(): Boolean {
        if (!checkPhone()) {
            return false
        }
        if (StringUtil.isBlank(phoneCode)) {
            toastValue.value = "请输入短信验证码"
            return false
        }
        return true
    }


}
