/*
 * Drives a phone registration screen: a picture captcha, an SMS code request and the register
 * call, all through the carrier module. The view writes phone, picCode, phoneCode, password and
 * isAgree directly, then routes taps through onBtnClick. Each request raises a loading flag before
 * it is enqueued, lowers the flag in both callbacks and posts its outcome to its own LiveData. A
 * successful registration stores the returned token under user_temp_token, and
 * InputBankVMImpl.save later promotes it.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.chat.R
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.PicCodeBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarrierModule
import com.vellario.tms.ui.user.viewmodel.IInputPhoneVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil

import org.json.JSONObject

class InputPhoneVMImpl : BaseViewModel(), IInputPhoneVM {

    /**
     * Shared by getCode and submit. The captcha reload uses loadPicCode instead, so it does not
     * show the general loading state.
     */
    val showLoading: MutableLiveData<Boolean> = MutableLiveData()
    val loadPicCode: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * On success the message carries vcodeImage, which is the captcha image value rather than
     * readable text; isHandle tells the observer which case it received.
     */
    val refreshPicCode: MutableLiveData<LoadResBean> = MutableLiveData()
    val getCodeRes: MutableLiveData<LoadResBean> = MutableLiveData()
    val submitRes: MutableLiveData<LoadResBean> = MutableLiveData()

    private val mModule: ICarrierModule = getModule(ICarrierModule::class.java)

    /**
     * Filled by the view and never reset here, so these fields keep their last values across
     * requests.
     */
    var phone: String = ""
    var picCode: String = ""
    var phoneCode: String = ""
    var password: String = ""

    var isAgree: Boolean = false

    /**
     * Any other view id is ignored without feedback.
     */
    override fun onBtnClick(viewId: Int) {
        when (viewId) {
            R.id.btn_submit -> submit()
            R.id.btn_get_code -> getCode()
            R.id.iv_pic_code -> loadPicCode()
        }
    }

    private fun loadPicCode() {
        loadPicCode.value = true
        mModule.getPicCode().enqueue(object : ModuleCallback<BaseResponse<PicCodeBean>>() {
            override fun onSuccess(t: BaseResponse<PicCodeBean>) {
                loadPicCode.value = false
                refreshPicCode.value = LoadResBean.builder().isHandle(true).message(
                        if (t.data?.vcodeImage == null) "" else t.data?.vcodeImage!!).build()
            }

            override fun onError(status: Int, message: String) {
                loadPicCode.value = false
                refreshPicCode.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }


    private fun getCode() {
        // The picture code is required because it is sent with the SMS request. A failed check
        // only shows a toast, so nothing is sent and showLoading stays unchanged.
        if (checkPhone()) {
            showLoading.value = true
            mModule.getCode(phone, picCode).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    showLoading.value = false
                    getCodeRes.value = LoadResBean.builder().isHandle(true).message("短信验证码已发送到手机$phone").build()
                }

                override fun onError(status: Int, message: String) {
                    showLoading.value = false
                    getCodeRes.value = LoadResBean.builder().isHandle(false).message(message).build()
                }

            })
        }
    }

    private fun submit() {
        // check begins with checkPhone, so registration also requires a non-blank picCode, even
        // though register sends only the phone, the code and the password.
        if (check()) {
            showLoading.value = true
            mModule.register(phone, phoneCode, password).enqueue(object : ModuleCallback<BaseResponse<LoginBean>>() {
                override fun onSuccess(t: BaseResponse<LoginBean>) {
                    showLoading.value = false
                    // These writes run on every successful call, even when data is null. In that
                    // case the token becomes an empty string, user_type becomes -1 and
                    // user_target_id becomes null, and the result is still reported as a failure.
                    SharedUtil.writeString("user_temp_token", t.data?.token ?: "")
                    SharedUtil.writeInt("user_type", if (t.data == null) -1 else t.data!!.userType)
                    SharedUtil.writeString("user_target_id", if (t.data == null) null else t.data!!.targetId)
                    // The phone is stored exactly as typed, not as returned by the server.
                    SharedUtil.writeString("user_tel", phone)
                    if (t.data != null) {
                        submitRes.value = LoadResBean.builder().isHandle(true).message("注册成功").build()
                    } else {
                        submitRes.value = LoadResBean.builder().isHandle(false).message("注册失败").build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    showLoading.value = false
                    submitRes.value = LoadResBean.builder().isHandle(false).message(message).build()
                }

            })

        }
    }

    /**
     * The rules run in order and stop at the first failure, so each attempt shows at most one
     * toast: a blank phone, then a bad format, then a blank picture code.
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

    private fun check(): Boolean {
        if (!checkPhone()) {
            return false
        }
        if (StringUtil.isBlank(phoneCode)) {
            toastValue.value = "请输入短信验证码"
            return false
        }
        if (StringUtil.isBlank(password)) {
            toastValue.value = "请设置密码"
            return false
        }

        // The 18 matches the maximum length stated in the toast below.
        if (!ValidateUtil.isSimplePassword2(password, 18)) {
            toastValue.value = "您设置的密码不符合规范，6-18位，可支持数字、字母（区分大小写），不能使用非法字符"
            return false
        }
        // Agreement is checked last, so a user who has not ticked it is told only after every
        // field passes.
        if (!isAgree) {
            toastValue.value = "请先同意《注册协议》"
            return false
        }
        return true
    }
}
