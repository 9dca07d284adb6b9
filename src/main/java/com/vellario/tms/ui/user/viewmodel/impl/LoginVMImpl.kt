/*
 * Runs a login screen's flow. It checks the input fields, then logs in through the user module
 * with either an account and password or a phone and SMS code, and writes the returned token and
 * user details to SharedUtil. It then fetches user info and, depending on user type, checks for a
 * carrier invite or a second identity before reporting success. The view hears about every outcome
 * only through the MutableLiveData fields, and each end of the login chain sets showLoading back
 * to false. Before calling login, the view must set loginType and fill the matching fields.
 * Separate entry points fetch a picture code, request an SMS code and answer a carrier invite.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.IsHasCarrierBean
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.PicCodeBean
import com.vellario.common.beans.SenderBean
import com.vellario.common.beans.UserBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IDriverModule
import com.vellario.common.module.IUserModule
import com.vellario.tms.ui.user.viewmodel.ILoginVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.TokenUtil
import com.qcloud.qclib.utils.ValidateUtil
import org.json.JSONObject
import timber.log.Timber

/**
 * 登录注册
 */
class LoginVMImpl : BaseViewModel(), ILoginVM {

    /**
     * The user module serves login, codes, user info and identity calls, while the driver module
     * is fetched anew inside isHasCarrier and handleInvite.
     */
    private val mModule = getModule(IUserModule::class.java)

    /**
     * Set true when login or getCode starts; it goes false again on every branch that ends the
     * login chain or the SMS request.
     */
    val showLoading = MutableLiveData<Boolean>()
    /**
     * 图片验证码
     */
    val loadPicCode = MutableLiveData<Boolean>()

    /**
     * On success isHandle is true and the message carries vcodeImage, or an empty string if that
     * is absent; on failure isHandle is false and the message carries the error text.
     */
    val refreshPicCode = MutableLiveData<LoadResBean>()

    /**
     * 获取验证码结果
     */
    val getCodeRes = MutableLiveData<LoadResBean>()

    /**
     * The final result of the login chain, posted with the UserBean from getUserInfo, whose
     * userType selectId may have rewritten.
     */
    val loginSuccess = MutableLiveData<UserBean>()

    /**
     * 去注册页
     */
    val toRegister = MutableLiveData<LoginBean>()

    /**
     * Holds the targetId from user info, and is replaced by the targetId in selectId's response
     * when a second identity is chosen.
     */
    val targetValue = MutableLiveData<String>()

    /**
     * 是否有货运公司
     */
    val isHasCarrier_2 = MutableLiveData<IsHasCarrierBean>()

    /**
     * 处理邀请结果
     */
    val inviteRes = MutableLiveData<IsHasCarrierBean>()

    /**
     * 登录方式：0-密码登录，1-短信验证码登录
     */
    var loginType = 0

    /**
     * Sent with the login request and read again in isHasSecondId, where 0 picks identity type 6
     * and any other value picks type 5.
     */
    var userClassify = 1

    /**
     * 账号
     */
    var account = ""

    /**
     * 登录密码
     */
    var password = ""

    /**
     * 手机号码
     */
    var phone = ""

    /**
     * 图片验证码
     */
    var picCode = ""

    /**
     * 短信验证码
     */
    var smsCode = ""

    /**
     * check() fills this from phone or account depending on loginType; login sends it and saves it
     * under TELEPHONE_NUMBER on success.
     */
    private var loginMobile = ""

    private var loginPassword = ""

    /**
     * 登录
     */
    override fun login() {
        // check() shows its own toast when it fails, so a false result here just ends the call
        // with no request.
        if (check()) {
            showLoading.value = true
            mModule.login(loginType, userClassify, this.loginMobile, loginPassword)
                .enqueue(object : ModuleCallback<BaseResponse<LoginBean>>() {
                    override fun onError(code: Int, message: String) {
                        showLoading.value = false
                        toastValue.value = message
                    }

                    override fun onSuccess(t: BaseResponse<LoginBean>) {
                        if (t.data != null) {
                            SharedUtil.writeString("TELEPHONE_NUMBER", this@LoginVMImpl.loginMobile)
                            // A missing userType counts as 1 both for the saved value and for the
                            // branch below.
                            val userType = t.data?.userType ?: 1
                            SharedUtil.writeInt("user_type", userType)
                            SharedUtil.writeString("user_target_id", t.data?.targetId)
                            if (loginType == 0) {
                                // 保存登陆用户名
                                SharedUtil.writeString("user_account", account)
                            }
                            if (userType == 1) {
                                val load = t.data?.load ?: 0
                                // For userType 1, a load of 1 or 2 stops the flow before
                                // getUserInfo. The token is kept only as user_temp_token and
                                // toRegister is posted. For example, userType 1 with load 2 writes
                                // the temp token, posts toRegister and returns; load 0 saves the
                                // token normally and goes on.
                                if (load == 1 || load == 2) {
                                    // 去注册页；绑定银行卡后此 token 才生效
                                    SharedUtil.writeString("user_temp_token", t.data?.token)
                                    showLoading.value = false
                                    toRegister.value = t.data!!
                                    return
                                } else {
                                    TokenUtil.saveToken(t.data?.token ?: "")
                                }
                            } else {
                                TokenUtil.saveToken(t.data?.token ?: "")
                            }

                            // Continues the chain; the rest of the flow and the showLoading reset
                            // happen in getUserInfo and the calls it makes.
                            getUserInfo()
                        } else {
                            // A success response without data is treated as a failed check.
                            showLoading.value = false
                            toastValue.value = "验证失败"
                        }
                    }
                })
        }
    }

    /**
     * 获取图片验证码
     */
    override fun getPicCode() {
        // Stays true while the picture code request is in flight; both callbacks reset it.
        loadPicCode.value = true
        mModule.getPicCode().enqueue(object : ModuleCallback<BaseResponse<PicCodeBean>>() {
            override fun onError(code: Int, message: String) {
                loadPicCode.value = false
                refreshPicCode.value = LoadResBean.builder()
                    .isHandle(false)
                    .message(message)
                    .build()
            }

            override fun onSuccess(t: BaseResponse<PicCodeBean>) {
                loadPicCode.value = false
                refreshPicCode.value = LoadResBean.builder()
                    .isHandle(true)
                    .message(t.data?.vcodeImage?:"")
                    .build()
            }
        })
    }

    override fun getCode() {
        // checkPhone also requires a non-blank picCode, so the picture code must be entered before
        // an SMS code can be requested.
        if (checkPhone()) {
            showLoading.value = true
            mModule.getCode(phone, picCode)
                .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                    override fun onError(code: Int, message: String) {
                        showLoading.value = false
                        getCodeRes.value = LoadResBean.builder()
                            .isHandle(false)
                            .message(message)
                            .build()
                    }

                    override fun onSuccess(t: BaseResponse<JSONObject>) {
                        showLoading.value = false
                        getCodeRes.value = LoadResBean.builder()
                            .isHandle(true)
                            .message("短信验证码已发送到手机$phone")
                            .build()
                    }
                })
        }
    }

    /**
     * getUserInfo calls this for userType 2. It ends the login chain by posting isHasCarrier_2
     * instead of loginSuccess. Null data or an error posts an empty IsHasCarrierBean, so the view
     * always gets a value.
     */
    override fun isHasCarrier() {
        getModule(IDriverModule::class.java).isHasCarrierInvite()
            .enqueue(object : ModuleCallback<BaseResponse<IsHasCarrierBean>>() {
                override fun onSuccess(t: BaseResponse<IsHasCarrierBean>) {
                    showLoading.value = false
                    if (t.data != null) {
                        isHasCarrier_2.value = t.data
                    } else {
                        isHasCarrier_2.value = IsHasCarrierBean()
                    }
                }

                override fun onError(code: Int, message: String) {
                    showLoading.value = false
                    isHasCarrier_2.value = IsHasCarrierBean()
                }
            })
    }

    /**
     * Sends carrierId, or an empty string if it is null, along with status. The outcome is written
     * into bean.isSuccess and the same bean is posted to inviteRes. showLoading is left unchanged.
     */
    override fun handleInvite(bean: IsHasCarrierBean, status: Int) {
        getModule(IDriverModule::class.java).handleInvite(bean.carrierId?:"", status)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    Timber.e("处理成功")
                    bean.isSuccess = true
                    inviteRes.value = bean
                }

                override fun onError(code: Int, message: String) {
                    Timber.e("处理失败：$message")
                    bean.isSuccess = false
                    inviteRes.value = bean
                }
            })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        mModule.getUserInfo().enqueue(object : ModuleCallback<BaseResponse<UserBean>>() {
            override fun onError(code: Int, message: String) {
                showLoading.value = false
                toastValue.value = message
            }

            override fun onSuccess(t: BaseResponse<UserBean>) {
                if (t.data != null) {
                    // A missing userType counts as 1. The branch below sends type 2 to the carrier
                    // check, types 5 and 6 to the second identity check, and posts any other type
                    // as a success at once.
                    val userType: Int = t.data?.userType ?: 1
                    SharedUtil.writeString("user_name", t.data?.name)
                    SharedUtil.writeString("user_abbr_name", t.data?.abbr)
                    SharedUtil.writeString("user_tel", t.data?.tel)
                    SharedUtil.writeBoolean("user_password", t.data?.hasPassword ?: false)
                    SharedUtil.writeString("KEY_USER_ID_LOCAL", t.data?.id ?: "")

                    targetValue.value = t.data?.targetId ?: ""

                    if (userType == 2) {
                        // 判断是否有货运公司邀请
                        isHasCarrier()
                    } else if (userType == 5 || userType == 6) {
                        isHasSecondId(t.data!!)
                    } else {
                        showLoading.value = false
                        loginSuccess.value = t.data!!
                    }
                } else {
                    showLoading.value = false
                    toastValue.value = "验证失败"
                }
            }
        })
    }

    /**
     * 是否有2重身份
     */
    private fun isHasSecondId(user: UserBean) {
        // A second identity counts only when the list has more than one entry. With two entries,
        // user_second_id is saved as true and selectId runs; with a null list or one entry it is
        // saved as false and login succeeds.
        mModule.isHasSecondId().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<SenderBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<SenderBean>>) {
                Timber.e("是否有两重身份：成功")
                if (t.data?.list != null && t.data!!.list!!.size > 1) {
                    SharedUtil.writeBoolean("user_second_id", true)
                    if (userClassify == 0) {
                        selectId(6, user)
                    } else {
                        selectId(5, user)
                    }
                } else {
                    showLoading.value = false
                    SharedUtil.writeBoolean("user_second_id", false)
                    loginSuccess.value = user
                }
            }

            // If the check fails, login still succeeds, with no second identity recorded.
            override fun onError(code: Int, message: String) {
                Timber.e("是否有两重身份：$message")
                // 获取失败时，正常走登录成功流程
                showLoading.value = false
                SharedUtil.writeBoolean("user_second_id", false)
                loginSuccess.value = user
            }
        })
    }

    /**
     * 选择2重身份
     */
    private fun selectId(type: Int, user: UserBean) {
        // The type is set on the user before the request, so loginSuccess carries it even when
        // selectId fails.
        user.userType = type
        mModule.selectId(type).enqueue(object : ModuleCallback<BaseResponse<LoginBean>>() {
            override fun onError(code: Int, message: String) {
                showLoading.value = false
                loginSuccess.value = user
            }

            override fun onSuccess(t: BaseResponse<LoginBean>) {
                // 保存新的token
                if (t.data != null) {
                    // When data is present, the token, user_type and user_target_id are replaced
                    // by the response's values, with userType defaulting to 6. Null data keeps the
                    // earlier values but still posts success.
                    val userType: Int = t.data?.userType ?: 6
                    TokenUtil.saveToken(t.data?.token ?: "")
                    SharedUtil.writeInt("user_type", userType)
                    SharedUtil.writeString("user_target_id", t.data?.targetId)
                    targetValue.value = t.data?.targetId ?: ""
                }
                showLoading.value = false
                loginSuccess.value = user
            }
        })
    }

    /**
     * A loginType of 1 means SMS login: it needs checkPhone to pass and a non-blank smsCode, and
     * sends phone with smsCode. Any other value uses account with password. The first failing
     * field shows its toast and returns false; loginMobile and loginPassword are overwritten only
     * once every check passes.
     */
    private fun check(): Boolean {
        if (loginType == 1) {
            // 验证码登录
            if (!checkPhone()) {
                return false
            }
            if (StringUtil.isBlank(smsCode)) {
                toastValue.value = "请输入短信验证码"
                return false
            }
            loginMobile = phone
            loginPassword = smsCode
        } else {
            if (StringUtil.isBlank(account)) {
                toastValue.value = "请输入手机号码或账号"
                return false
            }
            if (StringUtil.isBlank(password)) {
                toastValue.value = "请输入密码"
                return false
            }
            loginMobile = account
            loginPassword = password
        }
        return true
    }

    /**
     * Checks run in order: blank phone, bad phone format, blank picCode. The first failure shows
     * its toast and stops the rest.
     */
    private fun checkPhone(): Boolean {
        if (StringUtil.isBlank(phone)) {
            toastValue.value = "请输入您的手机号码"
            return false
        }
        if (!ValidateUtil.isMobilePhone(phone)) {
            toastValue.value = "请输入正确的手机号码"
            return false
        }
        if (StringUtil.isBlank(picCode)) {
            toastValue.value = "请输入右则验证码"
            return false
        }
        return true
    }
}
