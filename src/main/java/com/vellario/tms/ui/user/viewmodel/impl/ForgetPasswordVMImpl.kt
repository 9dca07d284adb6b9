/*
 * Drives the forgot-password screen. onBtnClick dispatches by view ID to three flows: refresh the
 * picture captcha, request an SMS code, and submit a new password. The view writes phone, picCode,
 * smsCode and password into public fields before clicking, and the checks read those fields at
 * click time. Each flow sets its loading LiveData to true before the request and to false in both
 * callbacks. Results come back as LoadResBean values whose isHandle flag tells success from
 * failure. Validation failures stop the flow early and only post a toast.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.chat.R
import com.vellario.common.beans.PicCodeBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.tms.ui.user.viewmodel.IForgetPasswordVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil
import org.json.JSONObject

class ForgetPasswordVMImpl : BaseViewModel(), IForgetPasswordVM {
    //获取图片验证码用忘记密码接口
    private val mModule = getModule(IUserModule::class.java)
    /**
     * Shared by the SMS-code and submit flows. The captcha refresh uses loadPicCode instead.
     */
    val showLoading = MutableLiveData<Boolean>()
    //图片验证码是否正在加载
    val loadPicCode = MutableLiveData<Boolean>()
    val refreshPicCode = MutableLiveData<LoadResBean>()
    val getCodeRes = MutableLiveData<LoadResBean>()
    val submitRes = MutableLiveData<LoadResBean>()
    //手机
    var phone = ""
    //图片验证码
    var picCode = ""
    //短信验证码
    var smsCode = ""
    //新密码
    var password = ""

    /**
     * Any view ID other than these three is ignored.
     */
    override fun onBtnClick(viewId: Int) {
        when(viewId){
            R.id.tv_code->{
                getCode()
            }
            R.id.iv_bottom->{
                loadPicCode()
            }
            R.id.btn_submit->{
                submit()
            }
        }
    }

    /**
     * On success, the captcha image value travels in the message field of the LoadResBean, and it
     * is empty if the response lacks it. On error, the message field holds the error text, so the
     * observer must check isHandle before treating the message as an image.
     */
    private fun loadPicCode(){
        loadPicCode.value=true
        mModule.getPicCodeByForget().enqueue(object :ModuleCallback<BaseResponse<PicCodeBean>>(){
            override fun onSuccess(t: BaseResponse<PicCodeBean>) {
                loadPicCode.value=false
                refreshPicCode.value=LoadResBean.builder().isHandle(true).message(t.data?.vcodeImage?:"").build()
            }

            override fun onError(status: Int, message: String) {
                loadPicCode.value=false
                refreshPicCode.value=LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

    /**
     * Sends the phone and the picture code together, and does so only when checkPhone passes.
     */
    private fun getCode() {
        if (checkPhone()) {
            showLoading.value = true
            mModule.getCodeByForget(phone, picCode).enqueue(object :ModuleCallback<BaseResponse<JSONObject>>(){
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    showLoading.value=false
                    // The confirmation text ends with the phone number the code was sent to.
                    getCodeRes.value= LoadResBean.builder().isHandle(true).message("短信验证码已发送到手机"+phone).build()
                }

                override fun onError(status: Int, message: String) {
                    showLoading.value=false
                    getCodeRes.value= LoadResBean.builder().isHandle(false).message(message).build()
                }
            })
        }
    }

    /**
     * check() runs checkPhone first, so a picture code must be entered even though the reset call
     * sends only the phone, SMS code and password.
     */
    private fun submit() {
        if(check()){
            showLoading.value=true
            mModule.forgetPassword(phone,smsCode,password).enqueue(object :ModuleCallback<BaseResponse<JSONObject>>(){
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    showLoading.value=false
                    // Prefers the server's message and uses a default success text when the server
                    // sends none.
                    submitRes.value= LoadResBean.builder().isHandle(true).message(t.message?:"修改密码成功").build()
                }

                override fun onError(status: Int, message: String) {
                    showLoading.value=false
                    submitRes.value= LoadResBean.builder().isHandle(false).message(message).build()
                }

            })
        }
    }

    /**
     * Checks run in order and stop at the first failure, posting that failure's toast: blank
     * phone, then an invalid mobile format, then a blank picture code.
     */
    private fun checkPhone():Boolean{
        if(StringUtil.isBlank(phone)){
            toastValue.value="请先输入手机号码"
            return false
        }

        if(!ValidateUtil.isMobilePhone(phone)){
            toastValue.value="请先输入正确的手机号码"
            return false
        }
        if(StringUtil.isBlank(picCode)){
            toastValue.value="请输入右则验证码"
            return false
        }
        return true
    }

    /**
     * The order is the phone checks, then a blank SMS code, a blank password and the password
     * rule, and only the first failing check shows a toast.
     */
    private fun check():Boolean{
        if(!checkPhone()) return false
        if(StringUtil.isBlank(smsCode)){
            toastValue.value="请输入短信验证码"
            return false
        }

        if(StringUtil.isBlank(password)){
            toastValue.value="请输入登录密码"
            return false
        }

        // Passes 18 to the library password check. The toast describes the rule as 6 to 18
        // characters of digits and case-sensitive letters.
        if(!ValidateUtil.isSimplePassword2(password,18)){
            toastValue.value="您设置的密码不符合规范，6-18位，可支持数字、字母（区分大小写），不能使用非法字符"
            return false
        }
        return true
    }
}
